/*
 * Shows an exit screen with rate, exit and cancel actions, a three-column grid of entries from
 * AppConfig.adList(), and one banner slot filled through a chain of providers. onCreate connects
 * the views and click handling, starts the MoPub and Unity SDKs, then requests an AdMob banner
 * into advLayout. If AdMob fails, its listener swaps in a Unity banner, and if Unity fails, its
 * listener swaps in a MoPub banner. Each loader empties advLayout before adding its own view, and
 * the Unity and MoPub banners are kept in fields so onDestroy can release them.
 */
package com.calvolia.samrajya.dialoguestatus.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.AdsAdapter
import com.calvolia.samrajya.dialoguestatus.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubView
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import common.AppConfig
import common.SharedPrefsManager

class ExitActivity : AppCompatActivity(), View.OnClickListener {

    private var backButtonLayout: RelativeLayout? = null
    /**
     * Holds the single banner view; every banner loader clears it before adding its own.
     */
    private var advLayout: RelativeLayout? = null
    private var rateLabel: TextView? = null
    private var exitLabel: TextView? = null
    private var cancelLabel: TextView? = null

    private var advList: RecyclerView? = null

    /**
     * Set to this activity in onCreate, before any later use; the adapter setup relies on that
     * through context!!.
     */
    private var context: Context? = null
    private var appHelper: SharedPrefsManager? = null

    // ── Banners ──
    private var mopubBanner: MoPubView? = null
    /**
     * Each stays null unless the fallback chain reaches that provider, so onDestroy calls destroy
     * only on banners that were created.
     */
    private var unityBanner: BannerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exit)
        context = this

        appHelper = SharedPrefsManager.getInstance(this)
        appHelper?.initialize()

        backButtonLayout = findViewById(R.id.btnBack)
        advLayout = findViewById(R.id.layoutAdv)
        rateLabel = findViewById(R.id.lblRate)
        exitLabel = findViewById(R.id.lblExit)
        cancelLabel = findViewById(R.id.lblCancel)
        advList = findViewById(R.id.listAdv)

        // Shows the ad entries three per row.
        val manager = GridLayoutManager(context, 3)
        advList?.setLayoutManager(manager)
        advList?.setItemAnimator(DefaultItemAnimator())
        advList?.setAdapter(
            AdsAdapter(
                context!!,
                AppConfig.adList()
            )
        )

        backButtonLayout?.setOnClickListener(this)
        rateLabel?.setOnClickListener(this)
        exitLabel?.setOnClickListener(this)
        cancelLabel?.setOnClickListener(this)

        // Init SDKs and load banners
        initAds()
        // Banner loading starts right after SDK initialization is requested, without waiting for
        // either SDK's callback.
        loadAdmobBanner()
    }

    override fun onDestroy() {
        // The fallback ads are ended with the screen, so they no longer hold it or call back.
        unityBanner?.destroy()
        mopubBanner?.destroy()
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.lblRate -> {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context?.getPackageName())
                    )
                )
            }

            R.id.lblExit -> {
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, which ends the app's screens.
                finishAffinity()
            }

            R.id.lblCancel -> {
                // Cancel and the back button do the same thing: they open MainHomeActivity and
                // then finish, so the exit screen does not stay in the back stack.
                startActivity(Intent(context, MainHomeActivity::class.java))
                finish()
            }

            R.id.btnBack -> {
                startActivity(Intent(context, MainHomeActivity::class.java))
                finish()
            }
        }
    }

    fun initAds() {
        // Both SDKs take their identifiers from AppConfig, and Unity also takes its test-mode flag
        // from there; both start asynchronously.
        val cfg = AppConfig

        //MoPub
        val mopubConfig = SdkConfiguration.Builder(cfg.mopubAdUnitId)
            .build()
        MoPub.initializeSdk(this, mopubConfig, sdkInitListener)

        //Unity
        UnityAds.initialize(this, cfg.unityGameId, cfg.isUnityTestMode)
    }

    //  ADMOB BANNER
    fun loadAdmobBanner() {
        // Clears any earlier banner so a reload does not stack views in the slot.
        advLayout?.removeAllViews()
        val adView = AdView(this)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdUnitId(AppConfig.admobBannerId)
        advLayout?.addView(adView)

        adView.setAdListener(object : AdListener() {
            override fun onAdOpened() {
            }

            override fun onAdClicked() {
            }

            // Only the failure callback acts: it moves to the Unity banner, which replaces this
            // AdView in advLayout.
            override fun onAdFailedToLoad(error: LoadAdError) {
                //ADMOB AD error → fallback to UNITY AD
                fallbackToUnityBanner(this@ExitActivity)
            }

            override fun onAdLoaded() {
            }

            override fun onAdClosed() {
            }
        })
        adView.loadAd(AdRequest.Builder().build())
    }

    //  UNITY BANNER
    private fun loadUnityBanner() {
        advLayout?.removeAllViews()
        // A fixed 320x50 size, the same footprint as the AdMob BANNER size.
        unityBanner = BannerView(
            this,
            AppConfig.unityBannerPlacementId,
            UnityBannerSize(320, 50)
        )
        unityBanner!!.setListener(object : BannerView.IListener {
            override fun onBannerLoaded(bannerAdView: BannerView) {
            }

            // Unity failing is the second step of the chain; the next and last step is MoPub.
            override fun onBannerFailedToLoad(
                bannerAdView: BannerView,
                errorInfo: BannerErrorInfo
            ) {
                //UNITY AD error → fallback to MoPub
                fallbackToMoPubBanner(this@ExitActivity)
            }

            override fun onBannerClick(bannerAdView: BannerView) {
            }

            override fun onBannerLeftApplication(bannerAdView: BannerView) {
            }
        })
        // The load is started first, and the view is attached to the slot right after.
        unityBanner?.load()
        advLayout?.addView(unityBanner)
    }

    //  MoPub BANNER
    private fun loadMoPubBanner() {
        advLayout?.removeAllViews()
        mopubBanner = MoPubView(this)
        mopubBanner!!.setAdUnitId(AppConfig.mopubAdUnitId)
        // No listener is set on the MoPub banner, so nothing follows if it fails; it is the end of
        // the chain.
        mopubBanner!!.loadAd()
        advLayout?.addView(mopubBanner)
    }

    /**
     * Passed to MoPub.initializeSdk; its callback is empty, so nothing depends on initialization
     * finishing.
     */
    private val sdkInitListener = object : SdkInitializationListener {
        override fun onInitializationFinished() {
        }
    }

    /**
     * Gives the anonymous ad listeners a way to reach the private banner loaders of a given
     * ExitActivity.
     */
    companion object {
        fun fallbackToMoPubBanner(activity: ExitActivity) {
            activity.loadMoPubBanner()
        }

        fun fallbackToUnityBanner(activity: ExitActivity) {
            activity.loadUnityBanner()
        }
    }
}
