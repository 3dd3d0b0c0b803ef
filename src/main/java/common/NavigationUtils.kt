package common

import com.calvolia.samrajya.dialoguestatus.utilsfile.BottomNavTab

object NavigationUtils {
    /** The tab of that bottom navigation menu id, or null. */
    fun getTab(menuId: Int): BottomNavTab? = BottomNavTab.values().firstOrNull { it.menuId == menuId }
}
