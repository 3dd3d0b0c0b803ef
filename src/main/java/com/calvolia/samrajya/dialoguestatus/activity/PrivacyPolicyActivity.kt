/*
 * Shows a privacy policy web page with a back button and one banner slot. onCreate starts the
 * MoPub and Unity SDKs, then requests an AdMob banner. Each network's failure callback calls the
 * next loader, and every loader empties the container before adding its own view, so at most one
 * banner sits in it. The Unity and MoPub views are kept in fields so onDestroy can destroy them.
 * The AdMob view lives only in a local variable.
 */
package com.calvolia.samrajya.dialoguestatus.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.BaseAdView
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

/**
 * The banner slot falls back across networks: AdMob first, Unity when AdMob reports failure
 * through onAdFailedToLoad, then MoPub when Unity fails. MoPub is last and has no further fallback.
 */
class PrivacyPolicyActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Views found in onCreate; they stay null until then, which is why each use is null-safe.
     */
    private var backButton: RelativeLayout? = null
    private var adContainer: RelativeLayout? = null
    private var webView: WebView? = null

    /**
     * Set only once the chain reaches MoPub or Unity; until then onDestroy finds null and skips
     * them.
     */
    private var mopubBanner: MoPubView? = null
    private var unityBanner: BannerView? = null

    // Listener that ignores the end of MoPub SDK initialization.
    private object NoOpInitializationListener : SdkInitializationListener {
        override fun onInitializationFinished() {}
    }

    /**
     * The listener does nothing, so MoPub finishing setup does not load a banner; a MoPub banner
     * is requested only after Unity fails.
     */
    private fun getInitListener(): SdkInitializationListener {
        return NoOpInitializationListener
    }

    override fun onClick(view: View?) {
        // Only the back button is given this listener, so any other id falls through and nothing
        // happens.
        when (view?.id) {
            R.id.btnBack -> onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_privacy_policy)

        backButton = findViewById(R.id.btnBack)
        adContainer = findViewById(R.id.layoutAdv)
        webView = findViewById(R.id.webview1)
        val progressBar = findViewById<ProgressBar>(R.id.progressSocial)

        // Colour 0 is fully transparent ARGB, so the layout behind the page shows through where
        // the page draws no background.
        webView?.setBackgroundColor(0)
        webView?.loadUrl("http://admin.publisher.example/privacy/godvs/index.php")

        // Both fallback SDKs start here, before the AdMob request, so they are already starting up
        // if AdMob fails.
        initializeAds()
        loadAdMobBanner()

        backButton?.setOnClickListener(this)
    }

    private fun loadUnityBanner() {
        // Removes the failed AdMob view so the Unity banner takes its place and does not stack
        // under it.
        adContainer?.removeAllViews()

        // 320 by 50 matches the AdMob BANNER size, so the slot keeps the same height whichever
        // network fills it.
        unityBanner = BannerView(this, AppConfig.unityBannerPlacementId, UnityBannerSize(320, 50))

        unityBanner!!.listener = object : BannerView.IListener {
            override fun onBannerLoaded(bannerAdView: BannerView) {}

            override fun onBannerClick(bannerAdView: BannerView) {}

            override fun onBannerFailedToLoad(
                bannerAdView: BannerView,
                errorInfo: BannerErrorInfo
            ) {
                // MoPub is the last step; a MoPub failure stops the chain and leaves the slot
                // empty.
                loadMoPubBanner()
            }

            override fun onBannerLeftApplication(bannerAdView: BannerView) {}
        }

        // The listener was set before load, so a failure is always reported to it.
        unityBanner?.load()
        adContainer?.addView(unityBanner)
    }

    private fun loadMoPubBanner() {
        // Clears the Unity banner that failed before the MoPub view is added.
        adContainer?.removeAllViews()

        mopubBanner = MoPubView(this)
        mopubBanner!!.adUnitId = AppConfig.mopubAdUnitId
        mopubBanner!!.loadAd()
        adContainer?.addView(mopubBanner)
    }

    fun initializeAds() {
        MoPub.initializeSdk(
            this,
            SdkConfiguration.Builder(AppConfig.mopubAdUnitId).build(),
            getInitListener()
        )

        UnityAds.initialize(this, AppConfig.unityGameId, AppConfig.isUnityTestMode)
    }

    fun loadAdMobBanner() {
        adContainer?.removeAllViews()

        val adView: BaseAdView = AdView(this)

        adView.setAdSize(AdSize.BANNER)
        adView.setAdUnitId(AppConfig.admobBannerId)
        // Added before the request, so a successful load appears in the slot without further
        // steps.
        adContainer?.addView(adView)

        adView.setAdListener(object : AdListener() {
            override fun onAdClosed() {}
            override fun onAdOpened() {}
            override fun onAdFailedToLoad(adError: LoadAdError) {
                loadUnityBanner()
            }
            override fun onAdLoaded() {}
            override fun onAdClicked() {}
        })

        // The request goes last, after the listener is set, so a failure is caught and handed to
        // loadUnityBanner.
        adView.loadAd(AdRequest.Builder().build())
    }

    override fun onDestroy() {
        // The fallback ads are ended with the screen, so they no longer hold it or call back.
        unityBanner?.destroy()
        mopubBanner?.destroy()
        super.onDestroy()
    }
}
