/*
 * Runs the player screen on a 16-byte file written into the app's download folder and passed in by
 * name and path. The first test taps each share button and checks that the file goes out as a
 * content URI from the app's file provider, with read permission granted and addressed to a set
 * package or to none. It then checks that, once checkActivities makes unresolved intents fail,
 * each named app only shows a toast. The second test checks that delete asks in a dialog before it
 * removes the file and finishes the screen.
 */
package com.calvolia.samrajya.dialoguestatus

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.calvolia.samrajya.dialoguestatus.activity.VideoViewActivity
import com.devbrackets.android.exomedia.ui.widget.VideoView
import common.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoViewActivityTest {
    private lateinit var file: File
    private lateinit var activity: VideoViewActivity

    @Before
    fun setUp() {
        TestBackend.start()
        val folder = File(Environment.getExternalStorageDirectory(), "Download/" + AppConfig.appFolderName)
        folder.mkdirs()
        // The share test reads these sixteen bytes back through the content URI.
        file = File(folder, "clip.mp4").apply { writeBytes(ByteArray(16)) }
        val intent = Intent(Intent.ACTION_VIEW)
            .setClassName("com.calvolia.samrajya.dialoguestatus", VideoViewActivity::class.java.name)
            .putExtra("name", file.name).putExtra("url", file.path)
        activity = Robolectric.buildActivity(VideoViewActivity::class.java, intent).setup().get()
    }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    @Test
    fun savedVideoPlaysAndSharesToEachApp() {
        assertEquals("clip.mp4", activity.findViewById<TextView>(R.id.txtName).text.toString())
        // The VideoView is given the raw file path as its URI.
        assertEquals(Uri.parse(file.path), activity.findViewById<VideoView>(R.id.VideoView).mediaItem!!.uri)
        val shares = mapOf(R.id.fab1 to "com.whatsapp", R.id.fab2 to "com.facebook.katana",
            R.id.fab3 to "com.instagram.android", R.id.fab4 to null)
        for ((fab, app) in shares) {
            click(fab)
            val share = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_SEND, share.action)
            assertEquals(app, share.`package`)
            val stream = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            assertEquals("content" to activity.getString(R.string.file_provider_authority), stream.scheme to stream.authority)
            // Reading the stream back through the content resolver shows that the provider maps
            // the URI to this very file.
            assertEquals(16, activity.contentResolver.openInputStream(stream)!!.use { it.readBytes().size })
            assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        }

        // None of those apps is installed here: each named share says so.
        shadowOf(activity.application).checkActivities(true)
        val missing = mapOf(R.id.fab1 to "Whatsapp have not been installed.",
            R.id.fab2 to "Facebook Not Installed", R.id.fab3 to "Instagram Not Installed")
        for ((fab, toast) in missing) {
            click(fab)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // None of the missing-app taps started anything.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun deleteAsksFirstThenRemovesFileAndCloses() {
        click(R.id.btnDelet)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue(file.exists())
        // The file is untouched until the delete is confirmed. Idling then runs any work that the
        // positive button's click posted, before the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(file.exists())
        assertTrue(activity.isFinishing)
    }
}
