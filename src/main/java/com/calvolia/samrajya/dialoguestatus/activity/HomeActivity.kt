/*
 * Hosts three tabbed screens in a ViewPager that is kept in step with a bottom navigation bar, the
 * action bar title and a title label. The tabs LOGS, PROGRESS and PROFILE go to
 * ScreensPagerAdapter in that order, so positions 0, 1 and 2 map to "Latest Status", "Popular
 * Status" and "My Downloads". Tapping a nav item looks up its tab and moves the pager, and swiping
 * updates the nav selection and the titles. setNavItemSelection detaches the item listener while
 * it changes the selection, so the two paths do not trigger each other.
 */
package com.calvolia.samrajya.dialoguestatus.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.adapter.ScreensPagerAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.calvolia.samrajya.dialoguestatus.R
import com.calvolia.samrajya.dialoguestatus.utilsfile.BottomNavTab
import common.NavigationUtils
import common.SharedPrefsManager

class HomeActivity : AppCompatActivity(), View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener {

    private lateinit var viewPager: ViewPager
    private lateinit var bottomNavigationView: BottomNavigationView
    private lateinit var mainPagerAdapter: ScreensPagerAdapter
    private var menuButton: RelativeLayout? = null
    private var titleView: TextView? = null
    private var context: Context? = null
    private var appHelper: SharedPrefsManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        context = this
        appHelper = SharedPrefsManager.getInstance(this)
        appHelper?.initialize()
        viewPager = findViewById(R.id.view_pager)
        bottomNavigationView = findViewById(R.id.bottom_navigation_view)
        mainPagerAdapter = ScreensPagerAdapter(supportFragmentManager)
        menuButton = findViewById(R.id.btnMenu)
        titleView = findViewById(R.id.title)
        titleView?.text = "Latest Status"
        // The order here fixes each tab's pager position, and that position picks the title text
        // in both showSection and the page listener.
        val items = arrayOf(BottomNavTab.LOGS, BottomNavTab.PROGRESS, BottomNavTab.PROFILE)
        val selectedScreen = BottomNavTab.LOGS
        mainPagerAdapter.setScreens(listOf(*items))
        // LOGS is at index 0 and the pager starts at 0, so only the label is set here; the pager
        // gets its adapter further down.
        showSection(selectedScreen)
        setNavItemSelection(selectedScreen.menuId)
        supportActionBar?.setTitle(selectedScreen.iconRes)
        // setNavItemSelection has already reattached this listener, so this line sets the same
        // listener again.
        bottomNavigationView.setOnNavigationItemSelectedListener(this)
        viewPager.adapter = mainPagerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The position indexes the adapter's screen list; for example, swiping to position
                // 1 gives PROGRESS and selects its menu item.
                val screen = getPagerAdapter(this@HomeActivity).getScreens()[position]
                setNavItemSelection(this@HomeActivity, screen.menuId)
                supportActionBar?.setTitle(screen.iconRes)
                // This maps positions to titles in the same way showSection does, so the two must
                // be changed together.
                when (position) {
                    0 -> {
                        getTitleView()?.text = "Latest Status"
                    }
                    1 -> {
                        getTitleView()?.text = "Popular Status"
                    }
                    else -> {
                        getTitleView()?.text = "My Downloads"
                    }
                }
            }
        })
        menuButton?.setOnClickListener(this)
    }

    fun openSearch(v: View) {
        val intent = Intent(this, SearchActivity::class.java)
        startActivity(intent)
    }

    private fun showSection(tab: BottomNavTab) {
        // A tab missing from the list gives -1, which is passed to the pager and falls into the
        // "My Downloads" branch.
        val index = mainPagerAdapter.getScreens().indexOf(tab)
        // Skips the assignment when the pager already shows that page.
        if (index != viewPager.currentItem) {
            viewPager.currentItem = index
        }
        when (index) {
            0 -> {
                titleView?.text = "Latest Status"
            }
            1 -> {
                titleView?.text = "Popular Status"
            }
            else -> {
                titleView?.text = "My Downloads"
            }
        }
    }

    private fun setNavItemSelection(menuId: Int) {
        // With the listener detached, setSelectedItemId cannot call onNavigationItemSelected, so a
        // swipe does not run showSection a second time.
        bottomNavigationView.setOnNavigationItemSelectedListener(null)
        bottomNavigationView.setSelectedItemId(menuId)
        bottomNavigationView.setOnNavigationItemSelectedListener(this)
    }

    fun getTitleView(): TextView? {
        return titleView
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // A menu id with no matching tab returns false, so the bar does not mark that item as
        // selected.
        val tab = NavigationUtils.getTab(item.itemId)
        return if (tab == null) {
            false
        } else {
            showSection(tab)
            supportActionBar?.setTitle(tab.iconRes)
            true
        }
    }
    override fun onClick(v: View?) {
        // The menu button acts as a back press.
        if (v?.id == R.id.btnMenu) {
            onBackPressed()
        }
    }

    /**
     * Lets the anonymous page listener reach the adapter and the private selection helper through
     * the activity.
     */
    companion object {
        fun getPagerAdapter(activity: HomeActivity): ScreensPagerAdapter {
            return activity.mainPagerAdapter
        }

        fun setNavItemSelection(activity: HomeActivity, menuId: Int) {
            activity.setNavItemSelection(menuId)
        }
    }
}
