/*
 * Drives the launch screen under Robolectric against the test backend. The first test checks that
 * start-up fetches the token, then grants the requested permissions and lets delayed work run
 * before the home screen opens. The second points the firebase.url property at a route that
 * answers 404 and checks that the failure shows as a toast while start-up still reaches the
 * permission request.
 */
package com.calvolia.samrajya.dialoguestatus

import android.content.pm.PackageManager
import android.os.Looper
import com.calvolia.samrajya.dialoguestatus.activity.MainActivity
import com.calvolia.samrajya.dialoguestatus.activity.MainHomeActivity
import common.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() {
        // With an empty token here, the later check against TestBackend.TOKEN can only pass if
        // MainActivity read the token from the backend itself.
        TestBackend.start(token = "")
    }

    @Test
    fun startTakesTheTokenAndOpensHomeOnceAllowed() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The token arrives from another thread, so this polls the main looper until the screen
        // has asked for permissions.
        waitUntil { shadowOf(activity).lastRequestedPermission != null }
        assertEquals(TestBackend.TOKEN, AppConfig.secureToken)

        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // Advances the main looper's clock by 1600 ms so that work posted with a delay after the
        // grant runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))

        assertEquals(MainHomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failedTokenReadIsToldAndTheStartGoesOn() {
        val firebase = System.getProperty("firebase.url")
        System.setProperty("firebase.url", TestBackend.server.baseUrl() + "missing/")
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            waitUntil { shadowOf(activity).lastRequestedPermission != null }
            assertTrue(ShadowToast.getTextOfLatestToast().contains("HTTP 404"))
        } finally {
            // Restores the property even when an assertion fails, so later tests in the run still
            // use the backend's firebase route.
            System.setProperty("firebase.url", firebase)
        }
    }
}
