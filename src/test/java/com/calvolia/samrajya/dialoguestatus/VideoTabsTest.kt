/*
 * Checks the home screen's three bottom-navigation tabs against the test backend. The pager, the
 * navigation bar and the title must follow each other. The latest and popular grids must put an ad
 * row at index 6 and open details with the video's extras. The downloads tab must list files saved
 * in the app's folder on external storage. Each test gets its screen through home(), and tearDown
 * takes that same controller through pause, stop and destroy.
 */
package com.calvolia.samrajya.dialoguestatus

import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calvolia.samrajya.dialoguestatus.activity.DetailActivity
import com.calvolia.samrajya.dialoguestatus.activity.HomeActivity
import com.calvolia.samrajya.dialoguestatus.activity.SearchActivity
import com.calvolia.samrajya.dialoguestatus.activity.VideoViewActivity
import com.calvolia.samrajya.dialoguestatus.utilsfile.BottomNavTab
import com.google.android.material.bottomnavigation.BottomNavigationView
import common.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoTabsTest {
    @Before
    fun setUp() {
        TestBackend.start()
    }

    private val controller = Robolectric.buildActivity(HomeActivity::class.java)

    // The tab fragments are shared (BottomNavTab), so each test's screen is closed as the user would.
    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    private fun home() = controller.setup().get()

    private fun grid(tab: BottomNavTab, count: Int): RecyclerView {
        // The fragment's root view is itself the RecyclerView, so home() must already have created
        // the fragment's view.
        val list = tab.fragment.requireView() as RecyclerView
        // Waits on the item count because the answer comes from another thread. The 9 in the video
        // tabs includes the ad row at index 6.
        waitUntil { list.adapter!!.itemCount == count }
        return list
    }

    private fun HomeActivity.nextStarted(): Intent = shadowOf(this).nextStartedActivity

    @Test
    fun tabsPagerNavigationAndTitleMoveTogether() {
        val activity = home()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        val title = activity.findViewById<TextView>(R.id.title)
        assertEquals("Latest Status", title.text.toString())

        // Tapping the middle item moves the pager to page 1 and changes the title.
        nav.findViewById<View>(R.id.bottom_navigation_item_progress).performClick()
        assertEquals(1, pager.currentItem)
        assertEquals("Popular Status", title.text.toString())

        // Moving the pager in code must also update the selected nav item and the title, which is
        // the reverse of the check above.
        pager.currentItem = 2
        assertEquals(R.id.bottom_navigation_item_profile, nav.selectedItemId)
        assertEquals("My Downloads", title.text.toString())

        (title.parent as ViewGroup).getChildAt(2).performClick() // the Search button
        assertEquals(SearchActivity::class.java.name, activity.nextStarted().component!!.className)

        activity.findViewById<View>(R.id.btnMenu).performClick()
        // The menu button finishes the home screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun latestGridHasAdRowAfterSixAndOpensDetail() {
        val activity = home()
        val list = grid(BottomNavTab.LOGS, 9)
        val adapter = list.adapter!!
        // View type 1 marks the ad row and 0 a video. Index 5 is the last video before the ad.
        assertEquals(1, adapter.getItemViewType(6))
        assertEquals(0, adapter.getItemViewType(5))
        // Index 0 of the latest grid is video 8. Its extras carry the view and download counts as
        // strings and a media URL on the backend's own base URL.
        list.tapItem(0)
        val intent = activity.nextStarted()
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        assertEquals("Brothers In Arms", intent.getStringExtra("VideoName"))
        assertEquals("8", intent.getStringExtra("videoId"))
        assertEquals(TestBackend.server.baseUrl() + "media/video8.mp4", intent.getStringExtra("VideoLink"))
        assertEquals("60", intent.getStringExtra("view"))
        assertEquals("4", intent.getStringExtra("download"))
    }

    @Test
    fun popularGridIsOrderedByViews() {
        val activity = home()
        // The grid is ordered by views, so index 0 holds the highest count, 510.
        val list = grid(BottomNavTab.PROGRESS, 9)
        assertEquals(1, list.adapter!!.getItemViewType(6))
        list.tapItem(0)
        var intent = activity.nextStarted()
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        assertEquals("Attitude Is Everything", intent.getStringExtra("VideoName"))
        assertEquals("510", intent.getStringExtra("view"))
        // Index 7 lies just past the ad row at 6, so it is the seventh video in view order.
        list.tapItem(7)
        intent = activity.nextStarted()
        assertEquals("Friendship Forever", intent.getStringExtra("VideoName"))
    }

    @Test
    fun myDownloadsListsSavedVideosAndPlaysOne() {
        // The downloads tab lists this folder. A 16-byte file is enough to appear in it.
        val folder = File(Environment.getExternalStorageDirectory(), "Download/" + AppConfig.appFolderName)
        folder.mkdirs()
        val video = File(folder, "saved.mp4").apply { writeBytes(ByteArray(16)) }
        val activity = home()
        // Page 2 is the downloads tab, as the first test shows.
        activity.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        val list = grid(BottomNavTab.PROFILE, 1)
        list.tapItem(0)
        val intent = activity.nextStarted()
        assertEquals(VideoViewActivity::class.java.name, intent.component!!.className)
        assertEquals("saved.mp4", intent.getStringExtra("name"))
        // The player receives the file's name and its path on storage.
        assertEquals(video.path, intent.getStringExtra("url"))
    }
}
