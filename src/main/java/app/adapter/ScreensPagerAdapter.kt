/*
 * Pages through a list of BottomNavTab screens, and each page is the fragment stored in its tab.
 * setScreens replaces the whole list and then notifies the pager; getScreens returns the live
 * backing list, not a copy.
 */
package app.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.calvolia.samrajya.dialoguestatus.utilsfile.BottomNavTab
import java.util.ArrayList

class ScreensPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val screens = ArrayList<BottomNavTab>()

    fun getScreens(): List<BottomNavTab> = screens

    fun setScreens(screens: List<BottomNavTab>) {
        this.screens.clear()
        this.screens.addAll(screens)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = screens.size

    override fun getItem(position: Int): Fragment {
        return screens[position].fragment
    }
}
