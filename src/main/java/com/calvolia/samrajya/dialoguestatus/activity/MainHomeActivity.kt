/*
 * Runs the home screen, which shows a banner, keeps an interstitial ready and routes buttons and
 * the back press through it to the next screen. Banners fall back from AdMob to Unity to MoPub,
 * each failure handler loading the next one into the same container; interstitials try AdMob, then
 * Unity, then MoPub. onCreate also fetches entries with name, store_link and icon into
 * AppConfig.adList() when it holds at most one, and shows disclaimer and rate dialogs from
 * SharedPrefsManager counts. The content buttons and back press set adType, which navigateToNext
 * reads later.
 */
package com.calvolia.samrajya.dialoguestatus.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.calvolia.samrajya.dialoguestatus.R
import com.calvolia.samrajya.dialoguestatus.utilsfile.JsonPostRequest
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubView
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import common.AppConfig
import common.SharedPrefsManager

class MainHomeActivity : AppCompatActivity(), IUnityAdsListener {

    /**
     * Set to this in onCreate; the dialog listeners, fetchAdConfig and navigateToNext use it.
     */
    private lateinit var context: Context
    fun getPrefs(): SharedPrefsManager? { return prefs }


    private var prefs: SharedPrefsManager? = null
    private var interstitialAd: InterstitialAd? = null


    private var moPubInterstitial: MoPubInterstitial? = null
    private var moPubBanner: MoPubView? = null
    private var unityBanner: BannerView? = null
    private var adContainer: LinearLayout? = null
    /**
     * Chooses the screen navigateToNext opens: 1 HomeActivity, 2 WallpaperActivity, 3
     * TextActivity, 4 ExitActivity; it stays 0 until a button sets it, and 0 opens nothing.
     */
    private var adType: Int = 0
    private val tag = "MainHomeActivity"

    /**
     * Adds one map per element of the response's "data" array, copying only name, store_link and
     * icon. A JSONException ends the loop quietly, so entries before the bad one stay and the rest
     * are lost; a later response appends instead of replacing.
     */
    object StatusResponseListener : Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject) {
            try {
                val data = response.getJSONArray("data")
                for (i in 0..data.length() - 1) {
                    val ad = data.getJSONObject(i)
                    val adMap = HashMap<String, String>()
                    adMap["name"] = ad.getString("name")
                    adMap["store_link"] = ad.getString("store_link")
                    adMap["icon"] = ad.getString("icon")
                    AppConfig.adList().add(adMap)
                }
            } catch (e: JSONException) {
            }
        }
    }

    /**
     * Network errors are dropped, so the list stays as it was and onCreate asks again on the next
     * create while it holds at most one entry.
     */
    object IgnoreErrorListener : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) {}
    }
    class StatusRequest(url: String, params: HashMap<String, String>, method: Int, requestUrl: String, requestParams: Map<String, String>, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener)
        : JsonPostRequest(method, requestUrl, requestParams, listener, errorListener)

    /**
     * Does nothing when offline. Otherwise it posts application_id and the secure token set by
     * MainActivity to baseUrl plus endpoint(), with caching off so each call reaches the server,
     * and builds a new Volley queue per call.
     */
    private fun fetchAdConfig() {
        val conf = AppConfig
        if (conf.isNetworkAvailable(context)) {
            val url = conf.baseUrl + conf.endpoint()
            val params = HashMap<String, String>()
            params["application_id"] = conf.applicationId()
            params["secure_token_key"] = conf.secureToken
            val request = StatusRequest(url, params, Request.Method.POST, url,params, StatusResponseListener, IgnoreErrorListener)
            request.setShouldCache(false)
            Volley.newRequestQueue(context).add(request)
        }
    }

    /**
     * MoPub ads are loaded only once its SDK has finished initialising, so the first MoPub
     * interstitial is loaded from this callback.
     */
    private fun createSdkInitListener(): SdkInitializationListener {
        return object : SdkInitializationListener {
            override fun onInitializationFinished() {
                loadMoPubInterstitial()
            }
        }
    }

    /**
     * Each call replaces moPubInterstitial with a fresh one; after a dismissal it reloads at once
     * so a ready ad waits for the next tap, and only then navigates. Load failures are just
     * logged.
     */
    private fun loadMoPubInterstitial() {
        moPubInterstitial = MoPubInterstitial(this, AppConfig.mopubAdUnitId)
        moPubInterstitial!!.interstitialAdListener = (object : MoPubInterstitial.InterstitialAdListener{
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {

            }

            override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {
                Log.e("Mopub", "" + errorCode.name)
            }

            override fun onInterstitialShown(interstitial: MoPubInterstitial) {

            }

            override fun onInterstitialClicked(interstitial: MoPubInterstitial) {

            }

            override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
                loadMoPubInterstitial()
                navigateToNext()
            }
        })
        moPubInterstitial!!.load()
    }

    /**
     * Second banner step: clears the container, loads a 320x50 Unity banner into it and, if that
     * fails, hands over to loadMoPubBanner.
     */
    private fun loadUnityBanner() {
        adContainer?.removeAllViews()
        unityBanner = BannerView(this, AppConfig.unityBannerPlacementId, UnityBannerSize(320, 50))
        unityBanner!!.setListener(object : BannerView.IListener {
            override fun onBannerFailedToLoad(bannerView: BannerView, errorInfo: BannerErrorInfo) {
                loadMoPubBanner()
            }

            override fun onBannerLoaded(bannerView: BannerView) {

            }

            override fun onBannerClick(bannerView: BannerView) {

            }

            override fun onBannerLeftApplication(bannerView: BannerView) {

            }
        })
        unityBanner?.load()
        adContainer?.addView(unityBanner)
    }
    /**
     * Last banner step; it sets no listener, so nothing follows a failed MoPub load.
     */
    private fun loadMoPubBanner() {
        adContainer?.removeAllViews()
        moPubBanner = MoPubView(this)
        moPubBanner!!.adUnitId = AppConfig.mopubAdUnitId
        moPubBanner!!.loadAd()
        adContainer?.addView(moPubBanner)
    }
    /**
     * Uses the first interstitial that is ready: a loaded AdMob ad, then a ready Unity placement,
     * then a ready MoPub ad, otherwise it just navigates. For AdMob and Unity the next screen is
     * started before show is called; for MoPub navigateToNext runs from onInterstitialDismissed
     * instead, so it is not called twice.
     */
    private fun showInterstitialThenNavigate(type: Int){
        if (interstitialAd != null) {
            navigateToNext()
            interstitialAd?.show(this)
        }else{
            if (UnityAds.isReady(AppConfig.unityInterstitialPlacementId)){
                navigateToNext()
                UnityAds.show(this, AppConfig.unityInterstitialPlacementId)
            }else{
                if(moPubInterstitial != null && moPubInterstitial!!.isReady){
                    moPubInterstitial!!.show()
                }else{
                    navigateToNext()
                }
            }
        }
    }
    /**
     * Starts both fallback SDKs up front, and MoPub's finish callback loads its interstitial; the
     * Unity listener is only added later in initUnityAds.
     */
    fun initAds() {
        MoPub.initializeSdk(this, SdkConfiguration.Builder(AppConfig.mopubAdUnitId).build(), createSdkInitListener())
        UnityAds.initialize(this, AppConfig.unityGameId, AppConfig.isUnityTestMode)
    }

    /**
     * The loaded ad is kept in interstitialAd, and showInterstitialThenNavigate treats a non-null
     * field as ready to show.
     */
    fun loadAdMobInterstitial() {
        val adRequest = AdRequest.Builder().build()

        InterstitialAd.load(this, AppConfig.admobInterstitialId, adRequest,
                object : InterstitialAdLoadCallback() {

                    override
                    fun onAdLoaded(interstitialAd: InterstitialAd) {
                        Log.d(tag, "Ad was loaded.")
                        setInterstitialAd(interstitialAd);
                        // The callback goes on the ad just loaded; the load answers later.
                        interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                            override
                            fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                                // Called when fullscreen content failed to show.
                                Log.d(tag, "Ad failed to show.")
                            }

                            override
                            fun onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d(tag, "Ad showed fullscreen content.")
                                // Cleared once shown, so the same ad is not offered a second time.
                                setInterstitialAd(null)
                            }

                            override
                            fun onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d(tag, "Ad was dismissed.")
                            }
                        })
                    }

                    override
                    fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.d(tag, adError.message)
                        // On a failed load the field is cleared and Unity starts with this
                        // activity as listener, so a Unity error can in turn load a MoPub
                        // interstitial.
                        setInterstitialAd(null)
                        initUnityAds()
                    }
                })
    }
    /**
     * First banner step: a fresh AdMob banner replaces whatever the container held, and a failed
     * load moves on to loadUnityBanner.
     */
    fun loadAdMobBanner() {
        adContainer?.removeAllViews()
        val adView = AdView(this)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdUnitId(AppConfig.admobBannerId)
        adContainer?.addView(adView)
        adView.setAdListener(object : AdListener() {
            override fun onAdOpened() {
            }

            override fun onAdLoaded() {
            }
            override fun onAdClicked() {
            }

            override fun onAdClosed() {
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                loadUnityBanner()
            }
        })
        val adRequest = AdRequest.Builder().build();
        adView.loadAd(adRequest)
    }
    /**
     * Registers this activity before initialising so onUnityAdsError is delivered here; onDestroy
     * removes it again.
     */
    fun initUnityAds() {
        UnityAds.addListener(this)
        UnityAds.initialize(this, AppConfig.unityGameId, AppConfig.isUnityTestMode)
    }

    /**
     * Any adType outside 1 to 4 starts no screen. This activity is not finished here, so it stays
     * on the stack. Every call, the no-screen case included, starts loading another AdMob
     * interstitial.
     */
    fun navigateToNext() {
        when(adType){
            1 -> {
                val intent = Intent(this , HomeActivity::class.java)
                startActivity(intent)
            }
            2 -> {
                val intent = Intent(this , WallpaperActivity::class.java)
                startActivity(intent)
            }
            3 -> {
                val intent = Intent(this , TextActivity::class.java)
                startActivity(intent)
            }
            4 -> {
                val intent = Intent(context ,ExitActivity::class.java)
                startActivity(intent)
            }
        }
        loadAdMobInterstitial()
    }

    fun setInterstitialAd(intAd: InterstitialAd?) {
        interstitialAd = intAd
    }

    fun moreApp(v: View){
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(  "https://play.google.com/store/apps/developer?id=Example+Studio"))
        startActivity(intent)
    }

    /**
     * The three content handlers differ only in the adType they set before the shared
     * ad-and-navigate step.
     */
    fun openCamera(v:View){
        adType = 1
        showInterstitialThenNavigate(adType)
    }
    fun openWallpaper(v:View){
        adType = 2
        showInterstitialThenNavigate(adType)
    }
    fun openTextStatus(v:View){
        adType = 3
        showInterstitialThenNavigate(adType)
    }
    fun rateUs(v:View){
        val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.packageName)
        )
        startActivity(intent)
    }
    fun shareApp(v:View){
        var sharingIntent =  Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        val shareBody = context.resources.getString(R.string.app_name)
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
        sharingIntent.putExtra(Intent.EXTRA_TEXT,"\nDownload " + context.resources.getString(R.string.app_name) + " App for Lattest Video Status\n\n" +
                "https://play.google.com/store/apps/details?id=com.example.godstatus \n\n");
        startActivity(Intent.createChooser(sharingIntent, "choose one"))
    }

    /**
     * Back does not close this screen directly; it sets adType 4 so the ad step ends in
     * ExitActivity.
     */
    override fun onBackPressed() {
        adType = 4
        showInterstitialThenNavigate(adType)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_home)
        this.context = this
        prefs = SharedPrefsManager.getInstance(this)
        prefs?.initialize()
        val adRequest = AdRequest.Builder().build();
        // Must be found before loadAdMobBanner, since each banner step adds its view through a
        // safe call that does nothing while this is null.
        adContainer = this.findViewById(R.id.layoutAdv)
        initAds()
        loadAdMobBanner()
        loadAdMobInterstitial()

        // Fetches only with zero or one entry, so recreating the screen does not append a second
        // copy of a full list.
        if(AppConfig.adList().size <= 1){
            fetchAdConfig()
        }


        // Shown while getDisclaimerCount() returns 0; Ok stores 1 under disclaimerKey, and closing
        // the dialog any other way stores nothing.
        if(SharedPrefsManager.getDisclaimerCount() == 0){
            AlertDialog.Builder(this)
                    .setTitle("Disclaimer")
                    .setMessage("All videos/images are for entertainment purpose only. " +
                            "All videos/images are downloaded from internet and from social media, " +
                            "if you have any issue with any video/image then please " +
                            "contact us with video/image details. We will remove that video/image from this. " +
                            "Enjoy Watching Video/image. We will add more videos/images daily.")
                    .setPositiveButton("Ok", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            prefs?.putInt(SharedPrefsManager.disclaimerKey(), 1)
                        }
                    })
                    .show()

        }
        if(SharedPrefsManager.isRateEnabled()!!){
            var rateCount: Int = SharedPrefsManager.getRateCount()
            // A count of 5 shows the dialog and stores 0; any other value is stored plus one.
            // Starting from 0, five creations store 1 through 5 and the sixth shows the dialog, so
            // it appears once in six creations while rating is enabled.
            if (rateCount == 5) {
                rateCount = 0
                AlertDialog.Builder(this)
                        .setTitle("Rate this app")
                        .setMessage("If you are enjoying God Video Status, Please take a moment to rate it.Thanks !")
                        .setPositiveButton("RATE NOW", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                val intent = Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + context.packageName)
                                )
                                startActivity(intent)
                                // RATE NOW records rateDoneKey as true; LATER only closes the
                                // dialog.
                                prefs?.putBoolean(SharedPrefsManager.rateDoneKey(), true)
                            }
                        })
                        .setNegativeButton("LATER", MainHomeActivity.DismissClickListener)
                        .show()
            } else {
                rateCount++
            }
            prefs?.putInt(SharedPrefsManager.rateCountKey(), rateCount)
        }


    }

    /**
     * Shared no-op listener for LATER, so that button just closes the dialog.
     */
    object DismissClickListener : DialogInterface.OnClickListener{
        override fun onClick(dialog: DialogInterface?, which: Int) {

        }
    }



    /**
     * Removing the listener first stops Unity from calling onUnityAdsError, and so
     * loadMoPubInterstitial, on a destroyed activity.
     */
    override fun onDestroy() {
        UnityAds.removeListener(this)
        // The fallback ads are ended with the screen, so they no longer hold it or call back.
        unityBanner?.destroy()
        moPubBanner?.destroy()
        moPubInterstitial?.destroy()
        super.onDestroy()
    }

    override fun onUnityAdsReady(placementId: String?) {

    }

    override fun onUnityAdsStart(placementId: String?) {

    }

    override fun onUnityAdsFinish(placementId: String?, result: UnityAds.FinishState?) {

    }

    /**
     * A Unity error, such as a failed initialisation, moves the interstitial on to MoPub.
     */
    override fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?) {
        loadMoPubInterstitial()
    }
}
