/*
 * Robolectric tests of rules that MainActivity and MainHomeActivity keep in SharedPreferences
 * across starts. They cover taking the day's token from storage, the disclaimer dialog and the
 * periodic rate prompt. Every start builds a fresh activity, but the stored counters persist for
 * the whole test, so the counts run on from one start to the next. startHome returns only the
 * dialogs that its own start added.
 */
package com.calvolia.samrajya.dialoguestatus

import android.content.Context
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.net.ConnectivityManager
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.calvolia.samrajya.dialoguestatus.activity.MainActivity
import com.calvolia.samrajya.dialoguestatus.activity.MainHomeActivity
import common.AppConfig
import common.SharedPrefsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date

/** MainActivity's cached-token branch and MainHomeActivity's disclaimer and rate prompts. */
@RunWith(RobolectricTestRunner::class)
class HomeRulesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each access builds a new manager and calls initialize, which opens the same preferences the
     * static getters read.
     */
    private val prefs get() = SharedPrefsManager.getInstance(app).also { it.initialize() }

    @Before
    fun setUp() {
        TestBackend.start()
        // Offline, so the home starts below ask the backend nothing.
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, AppConfig.isNetworkAvailable returns false.
        shadowOf(manager).setActiveNetworkInfo(null)
    }

    /** Starts MainHomeActivity once; returns the dialogs that start showed. */
    private fun startHome(): List<AlertDialog> {
        // ShadowDialog's list grows over the whole test, so its size is noted before the start and
        // the earlier dialogs are dropped afterwards.
        val before = ShadowDialog.getShownDialogs().size
        Robolectric.buildActivity(MainHomeActivity::class.java).setup()
        // Idling lets dialogs posted to the main looper show.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getShownDialogs().drop(before).map { it as AlertDialog }
    }

    private fun AlertDialog.tap(which: Int): String {
        val button = getButton(which)
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The button's label is returned, so the test can check which button it tapped.
        return button.text.toString()
    }

    @Test
    fun mainActivityUsesTodaysCachedTokenWithoutReadingFirebase() {
        // The token is cleared first, so any value found afterwards must come from storage.
        AppConfig.secureToken = ""
        // A stored date equal to today's dd/MM/yyyy marks the cached token as today's.
        prefs.putString(SharedPrefsManager.dateKey(), SimpleDateFormat("dd/MM/yyyy").format(Date()))
        prefs.putString(SharedPrefsManager.tokenKey(), "cachedToken1")

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("cachedToken1", AppConfig.secureToken)
        // The cached-token path still asks for permissions.
        assertNotNull(shadowOf(main).lastRequestedPermission)
        // A Firebase read (the backend answers it) would replace the token in AppConfig and prefs.
        Thread.sleep(1000)
        // The sleep gives a background read time to answer, and idling runs anything that read
        // posted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("cachedToken1", AppConfig.secureToken)
        assertEquals("cachedToken1", prefs.getString(SharedPrefsManager.tokenKey(), ""))
    }

    @Test
    fun disclaimerShowsOnEveryStartUntilOkIsTapped() {
        // With no stored count, the first start shows exactly one dialog.
        val first = startHome().single()
        // Cancelling does not count as Ok, so the next start shows the disclaimer again.
        first.cancel()
        assertEquals("Ok", startHome().single().tap(BUTTON_POSITIVE))
        assertEquals(emptyList<AlertDialog>(), startHome())
    }

    @Test
    fun ratePromptEverySixthStartUntilRateNow() {
        // A count of 1 stands for Ok already tapped, so only the rate prompt can appear.
        prefs.putInt(SharedPrefsManager.disclaimerKey(), 1)
        // The expected pattern: no dialog on starts one to five, and a prompt on start six.
        val sixth = List(5) { false } + true

        var starts = List(6) { startHome() }
        assertEquals(sixth, starts.map { it.isNotEmpty() })
        // LATER restarts the cycle, so the next prompt comes six starts later.
        assertEquals("LATER", starts.last().single().tap(BUTTON_NEGATIVE))

        starts = List(6) { startHome() }
        assertEquals(sixth, starts.map { it.isNotEmpty() })
        // RATE NOW opens the store page and turns the prompt off for good.
        assertEquals("RATE NOW", starts.last().single().tap(BUTTON_POSITIVE))
        assertEquals("market://details?id=" + app.packageName, shadowOf(app).nextStartedActivity.dataString)

        // Twelve more starts, two full cycles, show no dialog at all.
        assertTrue(List(12) { startHome() }.all { it.isEmpty() })
    }
}
