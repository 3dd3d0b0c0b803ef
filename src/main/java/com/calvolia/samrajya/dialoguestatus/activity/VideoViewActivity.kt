/*
 * Shows one video passed in through the intent extras "name" and "url", plays it as soon as it is
 * prepared, and lets the user delete it or share it. onCreate reads the extras, binds the views,
 * sends every button click to onClick, starts the MoPub and Unity Ads SDKs, and then requests an
 * AdMob banner. The banners fall back in a chain: an AdMob failure loads a Unity banner, and a
 * Unity failure loads a MoPub banner. Each step replaces whatever adLayout holds. videoUrl is
 * shared by playback, deletion and the four share actions, and onDestroy tears down the fallback
 * banners.
 */
package com.calvolia.samrajya.dialoguestatus.activity

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.devbrackets.android.exomedia.listener.OnPreparedListener
import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.github.clans.fab.FloatingActionButton
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.calvolia.samrajya.dialoguestatus.R
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubView
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import common.AppConfig
import java.io.File

class VideoViewActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Kept as fields so onDestroy can destroy them; each stays null unless its step of the
     * fallback chain has run.
     */
    private var unityBannerView: BannerView? = null
    private var mopubView: MoPubView? = null
    private var adLayout: LinearLayout? = null
    private var name: TextView? = null
    private var videoView: VideoView? = null
    private var btnBack: RelativeLayout? = null
    private var btnDelet: RelativeLayout? = null
    private var fab1: FloatingActionButton? = null
    private var fab3: FloatingActionButton? = null
    private var fab4: FloatingActionButton? = null
    private var fab2: FloatingActionButton? = null

    /**
     * Both are set only in onCreate from the intent extras and are null when an extra is absent;
     * videoUrl is parsed as a Uri for playback but used as a file path for deleting and sharing.
     */
    private var videoName: String? = null
    private var videoUrl: String? = null

    // No-op listener for the MoPub SDK initialization.
    private fun getSdkInitListener(): SdkInitializationListener {
        return SdkInitializationListener {
        }
    }

    // Called when the AdMob failed to load.
    private fun onAdMobFailed() {
        // Load the Unity Banner.
        loadUnityBanner()
    }

    // Called when the Unity Banner failed to load.
    private fun onUnityBannerFailed() {
        // Load the MoPub Banner.
        loadMoPubBanner()
    }

    /**
     * Second step of the banner chain, reached only from onAdMobFailed; clearing adLayout first
     * removes the failed AdMob view so the slot holds one banner at a time.
     */
    private fun loadUnityBanner() {

        if (adLayout != null)
            adLayout!!.removeAllViews()
        unityBannerView =
            BannerView(this, AppConfig.unityBannerPlacementId, UnityBannerSize(320, 50))
        // Only the failure callback does anything, and it moves on to the MoPub banner; the other
        // callbacks are left empty.
        unityBannerView?.setListener(object : BannerView.IListener {
            override fun onBannerFailedToLoad(bannerView: BannerView, bannerErrorInfo: BannerErrorInfo) {
                onUnityBannerFailed()
            }
            override fun onBannerLeftApplication(bannerView: BannerView) {
            }

            override fun onBannerLoaded(bannerView: BannerView) {
            }

            override fun onBannerClick(bannerView: BannerView) {
            }

        })

        // The view is added to adLayout right after load is requested, so it sits in the slot
        // while the ad arrives.
        unityBannerView?.load()
        adLayout?.addView(unityBannerView)
    }

    /**
     * Last step of the chain; no listener is set, so if the MoPub banner fails, nothing else is
     * tried and the slot stays as MoPub leaves it.
     */
    private fun loadMoPubBanner() {

        if (adLayout != null)
            adLayout!!.removeAllViews()
        mopubView = MoPubView(this)
        mopubView!!.setAdUnitId(AppConfig.mopubAdUnitId)
        mopubView!!.loadAd()
        adLayout?.addView(mopubView)
    }

    /**
     * Initialize all the ad SDKs.
     */
    fun initializeAds() {
        // MoPub
        val sdkConfiguration =
            SdkConfiguration.Builder(AppConfig.mopubAdUnitId).build()
        // The init listener is empty, so nothing waits for initialization; onCreate calls this
        // before loadAdMobBanner, so both SDKs have started initializing before any fallback
        // banner is requested.
        MoPub.initializeSdk(this, sdkConfiguration, getSdkInitListener())

        // UnityAds
        UnityAds.initialize(this, AppConfig.unityGameId, AppConfig.isUnityTestMode)


    }

    /**
     * Loads the AdMob Banner
     */
    fun loadAdMobBanner() {
        // Clears any banner left in the slot before the AdMob view is added.
        if (adLayout != null)
            adLayout!!.removeAllViews()

        val adView = AdView(this)
        adView.adSize = (AdSize.BANNER)
        adView.adUnitId = AppConfig.admobBannerId
        adLayout?.addView(adView)

        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
            }

            // Failure hands off to the Unity banner, which in turn may hand off to MoPub.
            override fun onAdFailedToLoad(error: LoadAdError) {
                onAdMobFailed()
            }

            override fun onAdOpened() {
            }

            override fun onAdClicked() {
            }

            override fun onAdClosed() {
            }
        }

        // Start loading the ad in the background.
        adView.loadAd(AdRequest.Builder().build())
    }


    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        val id = v?.id

        if (id == R.id.btnBack) {
            onBackPressed()
        } else if (id == R.id.btnDelet) {
            // Any exception while building or showing the dialog is swallowed, so a failed dialog
            // shows nothing.
            try {

                var builder = AlertDialog.Builder(this)
                builder.setMessage("Are you sure you want to delete this video ?")
                builder.setTitle(this.getResources().getString(R.string.app_name))
                builder.setIcon(R.drawable.appicon)
                builder.setPositiveButton("Ok", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {

                        // videoUrl is a filesystem path; the share branches hand the same file
                        // on through the FileProvider.
                        var file = File(videoUrl)

                        // The boolean result of delete is not checked, so finish runs and the
                        // screen closes even when the file is still there.
                        file.delete()

                        finish()
                    }
                })

                // Cancel needs no code, because AlertDialog buttons dismiss the dialog themselves.
                builder.setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {

                    }
                })

                builder.show()

            } catch (e: Exception) {
            }
        } else if (id == R.id.fab1) {

            // FileProvider turns the path into a content Uri under the app's authority; the file
            // must lie in a directory that provider declares, otherwise getUriForFile throws, and
            // this branch does not catch that.
            val imageUri: Uri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), File(videoUrl))

            val shareIntent = Intent()
            shareIntent.setAction(Intent.ACTION_SEND)
            // Setting the package sends the intent only to that app; when the app is missing,
            // startActivity throws ActivityNotFoundException, which becomes the toast below.
            shareIntent.setPackage("com.whatsapp")
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
            shareIntent.setType("video/mp4")
            // Without this grant, the receiving app could not open the content Uri.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                startActivity(shareIntent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    getApplicationContext(),
                    "Whatsapp have not been installed.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (id == R.id.fab2) {

            // Same steps as the WhatsApp branch, but aimed at the Facebook app, with an empty
            // EXTRA_TEXT added.
            val imageUri: Uri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), File(videoUrl))

            val shareIntent = Intent()
            shareIntent.setAction(Intent.ACTION_SEND)
            shareIntent.setPackage("com.facebook.katana")
            shareIntent.putExtra(Intent.EXTRA_TEXT, "")
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
            shareIntent.setType("video/mp4")
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                startActivity(shareIntent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    getApplicationContext(),
                    "Facebook Not Installed",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (id == R.id.fab3) {

            // Same steps again, aimed at the Instagram app, with an empty EXTRA_TEXT.
            val imageUri: Uri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), File(videoUrl))

            val shareIntent = Intent()
            shareIntent.setAction(Intent.ACTION_SEND)
            shareIntent.setPackage("com.instagram.android")
            shareIntent.putExtra(Intent.EXTRA_TEXT, "")
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
            shareIntent.setType("video/mp4")
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                startActivity(shareIntent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    getApplicationContext(),
                    "Instagram Not Installed",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (id == R.id.fab4) {

            val imageUri: Uri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), File(videoUrl))

            // No package is set here, so the system offers any app that accepts video; the
            // read grant flag lets the chosen app read the content Uri.
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.setType("video/*")
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                // If no installed app accepts video, the exception is swallowed and the tap shows
                // nothing.
                startActivity(shareIntent)
            } catch (e: ActivityNotFoundException) {

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_view)

        // The same two extras feed the title, the player and the file actions, so the caller must
        // pass "url" as a file path that Uri.parse also accepts.
        videoName = getIntent().getStringExtra("name")
        videoUrl  = getIntent().getStringExtra("url")

        name = findViewById(R.id.txtName);

        adLayout  = findViewById(R.id.layoutAdv)

        videoView = findViewById(R.id.VideoView)

        btnBack  = findViewById(R.id.btnBack)
        btnDelet = findViewById(R.id.btnDelet)

        // All six buttons share this activity as their listener, and onClick tells them apart by
        // view id.
        btnBack?.setOnClickListener(this)
        btnDelet?.setOnClickListener(this)

        fab1 = findViewById(R.id.fab1)
        fab2 = findViewById(R.id.fab2)
        fab3 = findViewById(R.id.fab3)
        fab4 = findViewById(R.id.fab4)

        fab1?.setOnClickListener(this)
        fab2?.setOnClickListener(this)
        fab3?.setOnClickListener(this)
        fab4?.setOnClickListener(this)

        // A missing name extra passes null here, and the TextView then shows empty text.
        name?.setText(videoName)

        try {
            // A null or unparsable videoUrl throws here; the empty catch leaves the player with no
            // media, and the prepared listener below never fires.
            var videoUri : Uri = Uri.parse(videoUrl)

            videoView?.setMedia(videoUri)

        } catch (e : Exception) {

        }

        // Playback starts by itself once the player is prepared, with no user action.
        videoView?.setOnPreparedListener(object : OnPreparedListener { override fun onPrepared() {

            videoView?.start()

        } })

        // Initialize the ads:
        initializeAds()

        // Load the AdMob banner.
        loadAdMobBanner()
    }

    override fun onDestroy() {
        // The fallback ads are ended with the screen, so they no longer hold it or call back.
        unityBannerView?.destroy()
        // Both destroy calls are null-safe, so fallback steps that never ran are skipped.
        mopubView?.destroy()
        super.onDestroy()
    }
}
