/*
 * Robolectric tests of the home, exit and privacy policy screens and of the banner slot, run
 * against the backend that TestBackend.start serves. Starting the home screen fills
 * AppConfig.adList from that backend, and ExitActivity later shows the same list. The list is
 * therefore cleared before each test and waited on after each home start. Navigation is checked
 * through the intents each click starts.
 */
package com.calvolia.samrajya.dialoguestatus

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvolia.samrajya.dialoguestatus.activity.ExitActivity
import com.calvolia.samrajya.dialoguestatus.activity.HomeActivity
import com.calvolia.samrajya.dialoguestatus.activity.MainHomeActivity
import com.calvolia.samrajya.dialoguestatus.activity.PrivacyPolicyActivity
import com.calvolia.samrajya.dialoguestatus.activity.TextActivity
import com.calvolia.samrajya.dialoguestatus.activity.WallpaperActivity
import com.mopub.mobileads.MoPubView
import common.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A2 home, A14 exit, A15 privacy policy and A17 banner slots, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private val market = "market://details?id=com.calvolia.samrajya.dialoguestatus"
    /**
     * The names the backend returns for "more apps", in order.
     */
    private val moreApps = listOf("Morning Quotes", "Photo Frames Plus", "Daily Riddles")

    @Before
    fun setUp() {
        TestBackend.start()
        // adList is static and outlives a test. Clearing it makes the wait in startHome wait for
        // this test's answer instead of passing at once.
        AppConfig.adList().clear()
    }

    /** Starts the home screen, waits for its "more apps" answer and lets the ad stand-ins fail. */
    private fun startHome(): MainHomeActivity {
        val home = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()
        // Only the size is awaited; the names are compared where a test needs them.
        waitUntil { AppConfig.adList().size == moreApps.size }
        return home
    }

    private fun Activity.tap(label: String): Intent? {
        val found = ArrayList<View>()
        // findViewsWithText matches labels ignoring case and as substrings, so single fails if the
        // label fits no view or several.
        window.decorView.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT)
        found.single().performClick()
        // nextStartedActivity removes the intent it returns, so each tap reads only its own.
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun homeFetchesMoreAppsAndItsButtonsNavigate() {
        val home = startHome()
        assertEquals(moreApps, AppConfig.adList().map { it["name"] })

        assertEquals(HomeActivity::class.java.name, home.tap("Videos")!!.component!!.className)
        assertEquals(WallpaperActivity::class.java.name, home.tap("Wallpapers")!!.component!!.className)
        assertEquals(TextActivity::class.java.name, home.tap("Text Status")!!.component!!.className)
        // More Apps opens a web page on the store host; only the host is checked.
        assertEquals("play.google.com", home.tap("More Apps")!!.data!!.host)
        assertEquals(market, home.tap("Rate Us")!!.dataString)
        // Share is wrapped in a chooser, and the real send intent is its EXTRA_INTENT.
        val share = home.tap("Share")!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Download Dialogue Status App"))

        // Back on the home screen starts ExitActivity.
        home.onBackPressed()
        assertEquals(ExitActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun exitShowsFetchedAppsAndItsButtonsWork() {
        val home = startHome()
        home.onBackPressed()
        // This intent is reused to build each fresh ExitActivity below.
        val intent = shadowOf(home).nextStartedActivity
        fun exit() = Robolectric.buildActivity(ExitActivity::class.java, intent).setup().get()

        val exit = exit()
        val grid = exit.findViewById<RecyclerView>(R.id.listAdv)
        // The grid's children, in order, must carry the fetched names.
        assertEquals(moreApps, (0 until grid.childCount).map {
            grid.getChildAt(it).findViewById<TextView>(R.id.lblName).text.toString()
        })
        // Clicking the second app opens the store page of its package.
        grid.getChildAt(1).performClick()
        assertEquals("market://details?id=com.example.photoframesplus", shadowOf(exit).nextStartedActivity.dataString)
        exit.findViewById<View>(R.id.lblRate).performClick()
        assertEquals(market, shadowOf(exit).nextStartedActivity.dataString)
        // lblExit only finishes the screen.
        exit.findViewById<View>(R.id.lblExit).performClick()
        assertTrue(exit.isFinishing)

        // Cancel and back both return to the home screen and finish the exit screen.
        for (id in listOf(R.id.lblCancel, R.id.btnBack)) {
            val screen = exit()
            screen.findViewById<View>(id).performClick()
            assertEquals(MainHomeActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
            assertTrue(screen.isFinishing)
        }
    }

    @Test
    fun privacyPolicyLoadsItsPageAndBackFinishes() {
        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        // On create, the policy page loads its fixed URL into webview1.
        assertEquals("http://admin.publisher.example/privacy/godvs/index.php",
            shadowOf(policy.findViewById<WebView>(R.id.webview1)).lastLoadedUrl)
        policy.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(policy.isFinishing)
    }

    @Test
    fun bannerSlotEndsWithTheMoPubBannerAlone() {
        // Both screens are checked after idling, once any failed ad loads have settled. Each slot
        // then holds exactly one child, a MoPubView.
        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        for (screen in listOf(startHome(), policy)) {
            shadowOf(Looper.getMainLooper()).idle()
            val slot = screen.findViewById<ViewGroup>(R.id.layoutAdv)
            assertEquals(1, slot.childCount)
            assertEquals(MoPubView::class.java, slot.getChildAt(0).javaClass)
        }
    }
}
