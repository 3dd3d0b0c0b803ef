/*
 * Lists the three bottom-navigation tabs, each linking its menu item id to an icon, a label string
 * and the fragment it shows.
 */
package com.calvolia.samrajya.dialoguestatus.utilsfile

import androidx.fragment.app.Fragment

import com.calvolia.samrajya.dialoguestatus.R

import fragment.DownloadsFragment
import fragment.LatestFragment
import fragment.PopularFragment

/**
 * Each fragment is created once with its constant and shared by every use.
 */
enum class BottomNavTab(val menuId: Int, val iconRes: Int, val labelRes: Int, val fragment: Fragment) {
    LOGS(R.id.bottom_navigation_item_logs, R.drawable.ic_home_black_24dp, R.string.latest, LatestFragment()),
    PROGRESS(R.id.bottom_navigation_item_progress, R.drawable.fire, R.string.popupar, PopularFragment()),
    PROFILE(R.id.bottom_navigation_item_profile, R.drawable.ic_file_download_black_24dp, R.string.my_download, DownloadsFragment())
}
