/*
 * Covers the text list and its detail pager against the test backend. TextActivity fills the
 * shared AppConfig.texts, and TextDetailsActivity pages through that list by its pos extra. A
 * detail screen therefore works only after openLoaded has loaded the list, and setUp empties the
 * list and resets adCounter. The first test checks the ad row after six texts and how taps go
 * through the ad counter. The second checks copying, the chooser and each named app share, and the
 * button bar hidden on ad pages.
 */
package com.calvolia.samrajya.dialoguestatus

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calvolia.samrajya.dialoguestatus.activity.TextActivity
import com.calvolia.samrajya.dialoguestatus.activity.TextDetailsActivity
import common.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TextStatusTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestBackend.start()
        // texts outlives each activity, so entries left by an earlier test would shift the
        // positions and types checked below.
        AppConfig.texts.clear()
        AppConfig.adCounter = 1
    }

    /** Opens the text screen and waits until the backend list is shown. */
    private fun openLoaded(): Pair<TextActivity, RecyclerView> {
        val a = Robolectric.buildActivity(TextActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.listLatest)
        waitUntil { list.adapter != null }
        return a to list
    }

    @Test
    fun textListShowsAdRowAfterSixAndOpensDetailsThroughTheAdCounter() {
        // A visit that went back home leaves nothing behind: the next one shows each text once.
        val firstVisit = Robolectric.buildActivity(TextActivity::class.java).setup()
        waitUntil { firstVisit.get().findViewById<RecyclerView>(R.id.listLatest).adapter != null }
        firstVisit.pause().stop().destroy()
        val (a, list) = openLoaded()
        // Eight entries: type 2 only at index 6, the ad row after the first six texts, and type 1
        // everywhere else. A list loaded twice would have sixteen.
        assertEquals((0..7).map { if (it == 6) 2 else 1 }, AppConfig.texts.map { it.type })
        // Looks up a row's text view by adapter position. The !! fails if that row is not laid
        // out.
        val row = { p: Int -> list.findViewHolderForAdapterPosition(p)!!.itemView.findViewById<TextView>(R.id.textview) }
        assertEquals("A lion does not lose sleep over the opinion of sheep.", row(1).text.toString())

        row(1).performClick()
        var started = shadowOf(a).nextStartedActivity
        assertEquals(TextDetailsActivity::class.java.name, started.component!!.className)
        // pos carries the adapter position, which the details pager then uses as its page index.
        assertEquals(1, started.getIntExtra("pos", -1))
        // An ordinary tap only counts: 1 becomes 2.
        assertEquals(2, AppConfig.adCounter)

        // At the threshold the counter restarts; with no ad to show the details still open.
        AppConfig.adCounter = AppConfig.adFrequency
        row(2).performClick()
        started = shadowOf(a).nextStartedActivity
        assertEquals(TextDetailsActivity::class.java.name, started.component!!.className)
        assertEquals(2, started.getIntExtra("pos", -1))
        assertEquals(1, AppConfig.adCounter)
    }

    @Test
    fun detailsCopyShareAndHideButtonsOnAdPages() {
        openLoaded()
        // pos 1 opens the pager on the second entry of AppConfig.texts, which openLoaded has just
        // filled.
        val intent = Intent(app, TextDetailsActivity::class.java).putExtra("pos", 1)
        val d = Robolectric.buildActivity(TextDetailsActivity::class.java, intent).setup().get()
        val text = "A lion does not lose sleep over the opinion of sheep."
        assertEquals(1, d.findViewById<ViewPager>(R.id.pager).currentItem)

        d.findViewById<View>(R.id.btnCopy).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(text, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Text Copied", ShadowToast.getTextOfLatestToast())

        d.findViewById<View>(R.id.btnMore).performClick()
        val chooser = shadowOf(d).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        assertEquals(text, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        // From here on, the package manager resolves only activities that are registered, so each
        // app counts as missing until it is added below.
        shadowOf(app).checkActivities(true)
        val shares = listOf(
            Triple(R.id.btnWhatsapp, "com.whatsapp", "Whatsapp have not been installed."),
            Triple(R.id.btnInsta, "com.instagram.android", "Instagram Not Installed"),
            Triple(R.id.btnFb, "com.facebook.katana", "Facebook Not Installed"))
        // Each button is clicked twice. The first click, with the package absent, gives the toast.
        // The second comes after an ACTION_SEND text/plain activity is registered, and the share
        // intent must then name that package.
        for ((button, pkg, toast) in shares) {
            d.findViewById<View>(button).performClick()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())

            val share = ComponentName(pkg, "$pkg.Share")
            shadowOf(app.packageManager).addActivityIfNotPresent(share)
            shadowOf(app.packageManager).addIntentFilterForActivity(share,
                IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("text/plain") })
            d.findViewById<View>(button).performClick()
            val sent = shadowOf(d).nextStartedActivity
            assertEquals(Intent.ACTION_SEND to pkg, sent.action to sent.`package`)
            assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT))
        }

        val pager = d.findViewById<ViewPager>(R.id.pager)
        val buttons = d.findViewById<View>(R.id.layoutButton)
        // Page 6 is the ad entry, so the button bar hides; page 7 is a text again, so the bar
        // shows.
        pager.currentItem = 6
        assertEquals(View.GONE, buttons.visibility)
        pager.currentItem = 7
        assertEquals(View.VISIBLE, buttons.visibility)
    }
}
