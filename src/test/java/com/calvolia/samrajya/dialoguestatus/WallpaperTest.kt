/*
 * Drives the wallpaper list and detail screens against the test backend, and TextActivity once for
 * the shared failure case. WallpaperActivity fills AppConfig.wallpapers(), and
 * WallpaperDetailActivity pages through that list by its pos extra. setUp therefore empties the
 * list and resets adCounter and selectedPosition, and each detail test calls openLoaded first. The
 * tests cover the offline retry, keeping the list on return, one UnityAds listener per screen,
 * saving and setting an image, failed saves and image loads, a wrong token, and the full-width ad
 * row.
 */
package com.calvolia.samrajya.dialoguestatus

import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calvolia.samrajya.dialoguestatus.activity.TextActivity
import com.calvolia.samrajya.dialoguestatus.activity.WallpaperActivity
import com.calvolia.samrajya.dialoguestatus.activity.WallpaperDetailActivity
import com.unity3d.ads.UnityAds
import common.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WallpaperTest {
    @Before
    fun setUp() {
        TestBackend.start()
        AppConfig.wallpapers().clear()
        AppConfig.adCounter = 1
        // selectedPosition is shared state too. It is reset so that no earlier test's tap decides
        // where a list starts.
        AppConfig.selectedPosition = 0
    }

    private fun list(a: WallpaperActivity) = a.findViewById<RecyclerView>(R.id.listLatest)

    /** Opens the wallpaper screen and waits until the backend list is shown. */
    private fun openLoaded(): WallpaperActivity {
        val a = Robolectric.buildActivity(WallpaperActivity::class.java).setup().get()
        // Eight entries: seven wallpapers and the ad row at index 6.
        waitUntil { list(a).adapter?.itemCount == 8 }
        return a
    }

    /** Brings [pos] on screen and taps its image. */
    private fun tap(a: WallpaperActivity, pos: Int) {
        list(a).scrollToPosition(pos)
        // Scrolling only requests a layout. 100 ms of main-looper time lets that layout run, so
        // the view holder exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        list(a).findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(R.id.image).performClick()
    }

    @Test
    fun listLoadsAfterRetryOpensDetailAndIsKeptOnReturn() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetworkInfo
        // The screen starts offline, so setup shows the connection layout and sets no adapter.
        shadowOf(cm).setActiveNetworkInfo(null)
        val controller = Robolectric.buildActivity(WallpaperActivity::class.java).setup()
        val a = controller.get()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layoutConnection).visibility)
        assertNull(list(a).adapter)

        shadowOf(cm).setActiveNetworkInfo(network)
        a.findViewById<View>(R.id.txtRetry).performClick()
        waitUntil { list(a).adapter?.itemCount == 8 }
        assertEquals(View.GONE, a.findViewById<View>(R.id.layoutConnection).visibility)
        assertEquals(2, (list(a).layoutManager as GridLayoutManager).spanCount)

        tap(a, 7)
        val started = shadowOf(a).nextStartedActivity
        assertEquals(WallpaperDetailActivity::class.java.name, started.component!!.className)
        // pos is the adapter position, 7, and the tap moves adCounter from 1 to 2.
        assertEquals(7, started.getIntExtra("pos", -1))
        assertEquals(2, AppConfig.adCounter)

        // Back from the detail: the list is kept, not fetched again, and scrolled to the tapped item.
        list(a).scrollToPosition(0)
        // Because of the scroll to 0 first, the check below can only pass if coming back to the
        // screen scrolls to 7 again.
        controller.pause().stop().restart().start().resume()
        // No loading dialog is shown on return, so the list was not fetched again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(7, (list(a).layoutManager as GridLayoutManager).findLastVisibleItemPosition())

        // A new screen also reuses the filled list: it stays at 8 entries instead of doubling, and
        // no loading dialog is shown.
        val again = Robolectric.buildActivity(WallpaperActivity::class.java).setup().get()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(8, list(again).adapter!!.itemCount)
        assertEquals(8, AppConfig.wallpapers().size)
    }

    @Test
    fun unityListenerIsAddedOncePerScreenAndRemovedOnDestroy() {
        // Reads the static LISTENERS set of UnityAds by reflection, so the test can count
        // registrations.
        val listeners = ReflectionHelpers.getStaticField<Set<*>>(UnityAds::class.java, "LISTENERS")
        val before = listeners.size
        val controller = Robolectric.buildActivity(WallpaperActivity::class.java).setup()
        val a = controller.get()
        waitUntil { list(a).adapter?.itemCount == 8 }
        // Two ad turns, each followed by an AdMob load that fails over to Unity.
        repeat(2) {
            // Setting the counter to the frequency makes the next tap an ad turn.
            AppConfig.adCounter = AppConfig.adFrequency
            tap(a, 0)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Two ad turns still add only one listener, and destroying the screen removes it.
        assertEquals(before + 1, listeners.size)
        controller.pause().stop().destroy()
        assertEquals(before, listeners.size)
    }

    @Test
    fun detailSavesAndSetsTheWallpaperAndHidesTheMenuOnAdPages() {
        openLoaded()
        val intent = Intent(RuntimeEnvironment.getApplication(), WallpaperDetailActivity::class.java).putExtra("pos", 1)
        val d = Robolectric.buildActivity(WallpaperDetailActivity::class.java, intent).setup().get()
        val pager = d.findViewById<ViewPager>(R.id.pager)
        assertEquals(1, pager.currentItem)

        d.findViewById<View>(R.id.lblDownload).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Saving finishes off the main thread. The toast marks the end, and after it the progress
        // dialog must be gone.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Image saved successfully" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val saved = File(Environment.getExternalStorageDirectory(), "Download/MahadevWallpaper").listFiles()!!
        assertEquals(1, saved.size)
        assertTrue(saved[0].name.endsWith(".jpg"))
        val bytes = saved[0].readBytes()
        // The saved file must begin with FF D8, the JPEG start-of-image marker.
        assertTrue(bytes.size > 2 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte())

        d.findViewById<View>(R.id.lblSet).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Wallpaper Set." }
        // The shadow WallpaperManager keeps the system bitmap that was set.
        assertNotNull(shadowOf(WallpaperManager.getInstance(d)).getBitmap(WallpaperManager.FLAG_SYSTEM))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        val menu = d.findViewById<View>(R.id.menu_red)
        // Page 6 is the ad entry, so the menu hides; page 7 shows it again.
        pager.currentItem = 6
        assertEquals(View.GONE, menu.visibility)
        pager.currentItem = 7
        assertEquals(View.VISIBLE, menu.visibility)
    }

    @Test
    fun detailTellsAFailedSaveAndClosesTheDialogWhenTheImageFailsToLoad() {
        openLoaded()
        val intent = Intent(RuntimeEnvironment.getApplication(), WallpaperDetailActivity::class.java).putExtra("pos", 2)
        val d = Robolectric.buildActivity(WallpaperDetailActivity::class.java, intent).setup().get()
        // Page 2, whose image no other test loads (Glide keeps loaded images for the run). A
        // file holds the save folder's name, so the image can't be written there.
        val folder = File(Environment.getExternalStorageDirectory(), "Download/MahadevWallpaper")
        folder.parentFile!!.mkdirs()
        folder.writeText("")
        d.findViewById<View>(R.id.lblDownload).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Image could not be saved" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // Pointing entry 2 at a missing image makes its load fail. Each button must still close
        // the dialog it opened.
        AppConfig.wallpapers()[2].image = AppConfig.baseUrl + "media/gone.gif"
        for (button in listOf(R.id.lblDownload, R.id.lblSet)) {
            d.findViewById<View>(button).performClick()
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        }
    }

    @Test
    fun wrongTokenLeavesTheListScreensEmptyAndOffersRetry() {
        AppConfig.secureToken = "wrong"
        // texts is cleared here because setUp empties only the wallpaper list.
        AppConfig.texts.clear()
        for (screen in listOf(WallpaperActivity::class.java, TextActivity::class.java)) {
            val a = Robolectric.buildActivity(screen).setup().get()
            val dialog = ShadowDialog.getLatestDialog()
            // The dialog is taken right after setup, so the wait follows this screen's own dialog.
            waitUntil { !dialog.isShowing }
            // The extra 500 ms lets posted work run, so a null adapter is not just a load that is
            // still pending.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            assertNull(a.findViewById<RecyclerView>(R.id.listLatest).adapter)
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layoutConnection).visibility)
        }
        assertTrue(AppConfig.wallpapers().isEmpty() && AppConfig.texts.isEmpty())
    }

    @Test
    fun adItemAfterSixSpansBothColumns() {
        val a = openLoaded()
        assertEquals((0..7).map { if (it == 6) 2 else 1 }, AppConfig.wallpapers().map { it.type })
        val lookup = (list(a).layoutManager as GridLayoutManager).spanSizeLookup
        // The lookup gives span 2 at 6 and at 13, seven positions apart, including a position past
        // the 8 loaded entries.
        assertEquals((0..13).map { if (it == 6 || it == 13) 2 else 1 }, (0..13).map { lookup.getSpanSize(it) })

        list(a).scrollToPosition(7)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val width = { p: Int -> list(a).findViewHolderForAdapterPosition(p)!!.itemView.width }
        // The ad holder at 6 is wider than half the grid, while item 7 fits in one column.
        assertTrue(width(6) > list(a).width / 2 && width(7) <= list(a).width / 2)
    }
}
