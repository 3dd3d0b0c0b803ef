/*
 * Robolectric tests of DetailActivity, run against the backend that TestBackend.start serves. They
 * cover the shown name and counts, the download flow with its permission prompt, the
 * DownloadManager request and the share on completion. They also cover the interstitial on a
 * download turn and the menu's links and report form. Each test opens the screen with the extras
 * the list fragments send. It then checks views, started intents, toasts and the counts and
 * reports that the backend stored.
 */
package com.calvolia.samrajya.dialoguestatus

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import com.calvolia.samrajya.dialoguestatus.activity.DetailActivity
import com.calvolia.samrajya.dialoguestatus.activity.PrivacyPolicyActivity
import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import common.AppConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DetailActivityTest {
    @Before
    fun setUp() {
        TestBackend.start()
        // adCounter is static, shared state. Resetting it keeps clicks from one test from pushing
        // another test to adFrequency, where an ad would be tried.
        AppConfig.adCounter = 1
    }

    /** Opens the detail screen of backend video [id] with the extras the lists put in. */
    private fun open(id: String): DetailActivity {
        // The backend's record for the video supplies the same fields LatestFragment reads.
        val v = backendVideo(id)
        val intent = Intent(Intent.ACTION_VIEW)
            .setClassName("com.calvolia.samrajya.dialoguestatus", DetailActivity::class.java.name)
            .putExtra("VideoLink", v.getString("video_name")).putExtra("VideoName", v.getString("video_disp_name"))
            .putExtra("view", v.getString("user_view")).putExtra("download", v.getString("user_download"))
            .putExtra("videoId", id)
        // setup runs create, start and resume, so the views are filled and any request made at
        // start is already sent.
        return Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
    }

    private fun DetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun DetailActivity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Reads the backend's current record on every call, so a value read before an action can be
     * compared with one read after it.
     */
    private fun count(id: String, field: String) = backendVideo(id).getInt(field)

    @Test
    fun detailShowsNameAndCountsAndSendsView() {
        // The count is read before opening, because opening the screen sends a view.
        val views = count("3", "user_view")
        val activity = open("3")
        assertEquals("Friendship Forever", activity.text(R.id.txtName))
        assertEquals(Uri.parse(backendVideo("3").getString("video_name")),
            activity.findViewById<VideoView>(R.id.VideoView).mediaItem!!.uri)
        // The screen shows the count it received as an extra, not the count after its own view.
        assertEquals("$views", activity.text(R.id.txtView))
        assertEquals("${count("3", "user_download")}", activity.text(R.id.txtDownloads))
        // The test then waits until the backend has recorded exactly one more view.
        waitUntil { count("3", "user_view") == views + 1 }
    }

    @Test
    fun downloadAsksPermissionsEnqueuesAndSharesToWhatsApp() {
        // As on a device, the public Download folder is the one under the external storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        val downloads = count("5", "user_download")
        val activity = open("5")
        // The first click asks for permissions instead of downloading, so no download is queued
        // yet.
        activity.click(R.id.imgDownload)
        val dm = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(0, dm.requestCount)
        // The recorded request supplies the code and the permissions that are answered below.
        val request = shadowOf(activity).lastRequestedPermission
        // Refused for good: no new prompt follows on its own, and nothing is downloaded.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // The same request object shows that the refusal did not trigger a second prompt.
        assertSame(request, shadowOf(activity).lastRequestedPermission)
        assertEquals(0, dm.requestCount)
        // The permissions are granted in the application as well, so a permission check after the
        // GRANTED result also passes.
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

        // Exactly one download is queued once permission is granted.
        assertEquals(1, dm.requestCount)
        val enqueued = shadowOf(dm.getRequest(0))
        assertEquals(backendVideo("5").getString("video_name"), enqueued.uri.toString())
        // The destination is Download/<appFolderName>/<fileName> under the external storage root.
        val file = File(Environment.getExternalStorageDirectory(), "Download/${AppConfig.appFolderName}/${activity.fileName}")
        assertEquals(file, File(enqueued.destination.path!!))
        // Queuing a download also raises the backend's download count by one.
        waitUntil { count("5", "user_download") == downloads + 1 }

        // The file must exist before the completion is handled, because the activity shares that
        // file.
        file.writeBytes(ByteArray(16))
        // The completion broadcast is sent by the test with download id 0. Its receiver runs only
        // when the main looper is idled.
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("com.whatsapp", share.`package`)
        // The stream is a FileProvider Uri under the app's authority, not a file path.
        assertEquals(FileProvider.getUriForFile(activity, "com.calvolia.samrajya.dialoguestatus.fileprovider", file),
            share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    /** AdMob filling each interstitial load later on the main thread, as the SDK answers. */
    @Implements(InterstitialAd::class, isInAndroidSdk = false)
    class FillingInterstitialAd {
        /**
         * Each load posts onAdLoaded to the main looper with a new ShownAd, so the ad only arrives
         * when that looper is idled.
         */
        companion object {
            @JvmStatic
            @Implementation
            fun load(context: Context, unit: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
                Handler(Looper.getMainLooper()).post { callback.onAdLoaded(ShownAd()) }
            }
        }
    }

    /** An interstitial that, as the SDK's, tells its callback when it is shown. */
    class ShownAd : InterstitialAd() {
        /**
         * Holds the last callback the activity set; show calls it, and nothing calls it otherwise.
         */
        private var callback: FullScreenContentCallback? = null
        override fun setFullScreenContentCallback(callback: FullScreenContentCallback) { this.callback = callback }
        /**
         * Only the "shown" event fires, with no dismissal, so the test sees the activity's state
         * right after showing.
         */
        override fun show(activity: Activity) { callback?.onAdShowedFullScreenContent() }
    }

    @Test
    @Config(shadows = [FillingInterstitialAd::class])
    fun interstitialShownOnADownloadTurnIsNotKeptForTheNext() {
        val activity = open("4")
        // Idling delivers the ad that was posted when the activity loaded one.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.mInterstitialAd)
        // Permissions are granted up front, so the click downloads at once without a prompt.
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE)
        // With the counter at adFrequency, this click is the ad turn.
        AppConfig.adCounter = AppConfig.adFrequency
        activity.click(R.id.imgDownload)
        // The download still starts on the ad turn.
        assertEquals("Download Started.", ShadowToast.getTextOfLatestToast())
        // The shown ad is dropped right after the click. Any reload would fill the field only when
        // the main looper is next idled.
        assertNull(activity.mInterstitialAd)
    }

    @Test
    fun menuOpensPrivacyPolicyAndRating() {
        val activity = open("2")
        // The menu button makes layoutMenu visible.
        activity.click(R.id.btnMenu)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutMenu).visibility)
        activity.click(R.id.btnPrivacy)
        assertEquals(PrivacyPolicyActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.click(R.id.btnRateus)
        // Rate us opens the store details page of the app's own package.
        val rate = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals("market://details?id=com.calvolia.samrajya.dialoguestatus", rate.dataString)
    }

    @Test
    fun reportNeedsDescriptionAndFilledOneIsKept() {
        val activity = open("6")
        activity.click(R.id.btnMenu)
        activity.click(R.id.btnReport)
        // The report form lives in a popup, and its views are found through the popup's content
        // view.
        val popup = activity.reportPopup!!.contentView
        popup.findViewById<View>(R.id.btnSubmit).performClick()
        // Submitting with no description only shows this toast.
        assertEquals(activity.getString(R.string.enter_desc), ShadowToast.getTextOfLatestToast())
        // No progress dialog is shown, so no report was sent.
        assertFalse(activity.progressDialog!!.isShowing)

        // rButton1 picks the reason that arrives as video_report.
        popup.findViewById<View>(R.id.rButton1).performClick()
        popup.findViewById<EditText>(R.id.txtDesc).setText("Not my video")
        popup.findViewById<View>(R.id.btnSubmit).performClick()
        lateinit var reports: List<JSONObject>
        // Polls the backend's stored reports for video 6 until one exists and the popup has closed
        // after a successful send.
        waitUntil {
            val all = backendData("api/reports", post = false)
            reports = (0 until all.length()).map { all.getJSONObject(it) }.filter { it.getString("video_id") == "6" }
            reports.isNotEmpty() && !activity.reportPopup!!.isShowing
        }
        // Exactly one report: the empty submit earlier sent nothing.
        assertEquals(1, reports.size)
        assertEquals("Not my video", reports[0].getString("report_description"))
        assertEquals("Copyright", reports[0].getString("video_report"))
        // The category comes from AppConfig.reportCategoryCode, which equals categoryName.
        assertEquals("Dialogue", reports[0].getString("video_report_cat"))
    }
}
