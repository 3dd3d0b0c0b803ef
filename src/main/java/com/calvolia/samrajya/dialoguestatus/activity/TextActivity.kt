/*
 * Loads the text list for the chosen category from the server into the shared AppConfig.texts
 * list, shows it with ad rows mixed in, and opens the details screen for a tapped row, sometimes
 * after an interstitial. loadTexts posts the category and token, appends each text, adds an ad row
 * after every six texts, then sets the adapter; each failure shows the Retry layout, whose button
 * calls loadTexts again. Banners and interstitials each fall back in a chain, AdMob then Unity
 * then MoPub, driven by load-failure callbacks. The details screen reads the same list by index,
 * so it stays filled until onDestroy clears it.
 */
package com.calvolia.samrajya.dialoguestatus.activity

import app.adapter.TextAdapter
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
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
import common.AppConfig
import data.TextItem
import org.json.JSONException
import org.json.JSONObject

class TextActivity : AppCompatActivity() {

    /**
     * Set only when the fallback chain reaches them and null otherwise, which is why onDestroy
     * reaches them through safe calls.
     */
    private var mopubBanner: MoPubView? = null
    private var unityBanner: BannerView? = null
    private var adLayout: RelativeLayout? = null
    private var recyclerView: RecyclerView? = null
    private var retryText: TextView? = null
    private var connectionLayout: RelativeLayout? = null
    private lateinit var context: Context
    private var progressDialog: ProgressDialog? = null
    /**
     * Counts the texts added since the last ad row. It is not reset when loading starts, so a
     * retry continues the spacing from where the previous load stopped.
     * A malformed answer resets it along with the list.
     */
    private var adCounter = 0
    /**
     * Index of the last tapped row in AppConfig.texts, ad rows included; it is kept so a MoPub
     * interstitial can open the details screen after it is dismissed.
     */
    private var selectedPosition = 0
    /**
     * AdMob interstitial ready to show. It is null when none has loaded or once one has shown, and
     * showAdThenOpen tests it first.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Kept so the listener can be removed before a new one is added and again when the screen
     * ends.
     */
    private var unityAdsListener: IUnityAdsListener? = null
    private var mopubInterstitial: MoPubInterstitial? = null
    private var logTag = "TextActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text)

        context = this
        adLayout = findViewById(R.id.layoutAdv)
        connectionLayout = findViewById(R.id.layoutConnection)
        recyclerView = findViewById(R.id.listLatest)
        retryText = findViewById(R.id.txtRetry)

        val layoutManager = GridLayoutManager(context, 1)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.itemAnimator = DefaultItemAnimator()

        progressDialog = ProgressDialog(context).apply {
            setMessage(getString(R.string.loading_data))
        }
        // The dialog cannot be dismissed by the user, so it stays up until one of the three answer
        // paths in loadTexts dismisses it.
        progressDialog?.setCancelable(false)

        retryText?.setOnClickListener { loadTexts() }

        loadTexts()

        // MoPub's ready callback loads a MoPub interstitial, so that one is prepared alongside the
        // AdMob one and does not wait for AdMob to fail.
        initSdks()
        loadAdMobBanner()
        loadInterstitialAd()
    }

    override fun onDestroy() {
        // loadTexts only appends to this shared list, so it is emptied here; without this, opening
        // the screen again would add a second copy of the texts.
        AppConfig.texts.clear()
        // Removing the Unity listener stops its error callback from loading MoPub ads for a screen
        // that has ended.
        UnityAds.removeListener(unityAdsListener)
        // The fallback ads are ended with the screen, so they no longer hold it or call back.
        unityBanner?.destroy()
        mopubBanner?.destroy()
        mopubInterstitial?.destroy()
        super.onDestroy()
    }

    /**
     * Leaves the screen the same way the back key does; the view argument is not read.
     */
    fun openSearch(view: View) {
        onBackPressed()
    }

    /**
     * Checks connectivity, then posts the category and token and fills AppConfig.texts from the
     * answer's data array. Being offline, a failed request and malformed JSON each end by showing
     * the Retry layout, while success sets the adapter.
     */
    private fun loadTexts() {
        if (AppConfig.isNetworkAvailable(context)) {
            connectionLayout?.visibility = View.GONE
            progressDialog?.show()

            val url = AppConfig.baseUrl + AppConfig.fetchTextEndpoint
            val postParam = HashMap<String, String>().apply {
                put("category_name", AppConfig.categoryName)
                put("secure_token_key", AppConfig.secureToken)
            }

            val textRequest = JsonPostRequest(
                Request.Method.POST,
                url,
                postParam,
                Response.Listener { response: JSONObject ->
                    try {
                        // Each element must hold a text_message string; a missing key or a missing
                        // data array throws JSONException and takes the catch path.
                        val array = response.getJSONArray("data")
                        val length = array.length()
                        for (i in 0 until length) {
                            val obj = array.getJSONObject(i)

                            val item = TextItem().apply {
                                text = obj.getString("text_message")
                                // Type 1 marks a text row. The details screen hides its share
                                // buttons only for type 2 rows.
                                type = 1
                            }
                            AppConfig.texts.add(item)

                            adCounter++

                            // Insert an ad slot after every six texts.
                            if (adCounter == 6) {
                                // Example: 14 texts with the counter at 0 give ad rows after the
                                // 6th and 12th texts, at indexes 6 and 13, for 16 rows in all, and
                                // leave the counter at 2.
                                val adItem = TextItem().apply {
                                    type = 2
                                }
                                AppConfig.texts.add(adItem)
                                adCounter = 0
                            }
                        }

                        // The adapter is set only after the whole array is read. If a JSON error
                        // occurs part way, the items added before it are dropped and no
                        // adapter is set.
                        recyclerView?.adapter = TextAdapter(context, AppConfig.texts)
                        progressDialog?.dismiss()
                    } catch (e: JSONException) {
                        progressDialog?.dismiss()
                        // A malformed answer is dropped, count included, and Retry is offered.
                        AppConfig.texts.clear()
                        adCounter = 0
                        connectionLayout?.visibility = View.VISIBLE
                    }
                },
                Response.ErrorListener {
                    progressDialog?.dismiss()
                    // A failed request offers Retry, as when offline.
                    connectionLayout?.visibility = View.VISIBLE
                }
            )

            // Caching is off, so each load or retry asks the server again instead of reusing a
            // stored answer.
            textRequest.setShouldCache(false)
            // A new request queue is made for each load. Volley runs the listeners above on the
            // main thread, so they may change the views.
            Volley.newRequestQueue(context).add(textRequest)
        } else {
            // With no connection nothing is sent, and Retry calls loadTexts again.
            connectionLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Runs when MoPub finishes starting and begins loading the MoPub interstitial.
     */
    private fun createSdkInitListener(): SdkInitializationListener {
        return object : SdkInitializationListener {
            override fun onInitializationFinished() {
                loadMoPubInterstitial()
            }
        }
    }

    /**
     * Replaces mopubInterstitial with a new ad object on each call. Of its callbacks, only
     * dismissal acts: it loads the next MoPub ad, then opens the details screen for
     * selectedPosition, which showAdThenOpen does not open on this path.
     */
    private fun loadMoPubInterstitial() {
        mopubInterstitial = MoPubInterstitial(this, AppConfig.mopubAdUnitId)
        mopubInterstitial!!.interstitialAdListener = object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {}

            override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {}

            override fun onInterstitialShown(interstitial: MoPubInterstitial?) {}

            override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {}

            override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
                loadMoPubInterstitial()
                openDetailsActivity()
            }
        }

        mopubInterstitial?.load()
    }

    /**
     * Second banner in the chain, used when the AdMob banner fails. It clears the layout first so
     * only one banner is shown, and its own failure hands over to loadMoPubBanner.
     */
    private fun loadUnityBanner() {
        adLayout?.removeAllViews()

        // 320 by 50 matches the size of the AdMob BANNER it replaces.
        unityBanner = BannerView(this, AppConfig.unityBannerPlacementId, UnityBannerSize(320, 50))

        unityBanner?.listener = object : BannerView.IListener {
            override fun onBannerLoaded(bannerView: BannerView) {}

            override fun onBannerFailedToLoad(bannerView: BannerView, errorInfo: BannerErrorInfo) {
                loadMoPubBanner()
            }

            override fun onBannerClick(bannerView: BannerView) {}

            override fun onBannerLeftApplication(bannerView: BannerView) {}
        }
        unityBanner?.load()

        adLayout?.addView(unityBanner)
    }

    /**
     * Last banner in the chain; no failure listener is set, so a failed MoPub banner leaves the
     * layout empty.
     */
    private fun loadMoPubBanner() {
        adLayout?.removeAllViews()

        mopubBanner = MoPubView(this)

        mopubBanner?.adUnitId = AppConfig.mopubAdUnitId
        mopubBanner?.loadAd()

        adLayout?.addView(mopubBanner)
    }

    /**
     * Publishes the chosen index through AppConfig as well as the pos extra, which the details
     * screen reads, before starting it.
     */
    private fun openDetailsActivity() {
        AppConfig.selectedPosition = selectedPosition
        val detailIntent = Intent(this, TextDetailsActivity::class.java)
        detailIntent.putExtra("pos", selectedPosition)
        startActivity(detailIntent)
    }

    /**
     * AppConfig.adCounter counts taps across the app. When it equals adFrequency it is set back to
     * 1 and an interstitial is tried; otherwise it is raised by one and the row opens directly.
     * Example with adFrequency 3 and the counter at 1: the first two taps raise it to 2 and then 3
     * and open directly, and the third finds 3, tries an ad and resets to 1, so one tap in three
     * gets an ad.
     */
    fun showAdThenOpen(pos: Int) {
        selectedPosition = pos
        // Show an interstitial once the counter reaches the threshold, otherwise open directly.
        if (AppConfig.adCounter == AppConfig.adFrequency) {
            AppConfig.adCounter = 1
            // AdMob, then Unity, then MoPub are tried in order. For the first two, the details
            // screen is started before the ad is shown; the MoPub branch opens it only from
            // onInterstitialDismissed.
            if (interstitialAd != null) {
                openDetailsActivity()
                interstitialAd!!.show(this@TextActivity)
            } else if (UnityAds.isReady(AppConfig.unityInterstitialPlacementId)) {
                openDetailsActivity()
                UnityAds.show(this@TextActivity, AppConfig.unityInterstitialPlacementId)
            } else if (mopubInterstitial!!.isReady) {
                mopubInterstitial?.show()
            } else {
                openDetailsActivity()
            }
            // A new AdMob interstitial is requested after every ad turn, whichever branch ran, so
            // the next turn can find one.
            loadInterstitialAd()
        } else {
            AppConfig.adCounter = AppConfig.adCounter + 1
            openDetailsActivity()
        }
    }

    /**
     * Starts both SDKs. MoPub's ready callback loads its interstitial, while Unity is started here
     * without a listener; initUnityAds adds one later.
     */
    fun initSdks() {
        // Initialize the MoPub SDK.
        val sdkConfiguration = SdkConfiguration.Builder(AppConfig.mopubAdUnitId).build()
        MoPub.initializeSdk(this, sdkConfiguration, createSdkInitListener())

        // Initialize the Unity SDK.
        UnityAds.initialize(this, AppConfig.unityGameId, AppConfig.isUnityTestMode)
    }

    /**
     * First banner in the chain. The AdView is added to the layout before it loads, and a load
     * failure replaces it with the Unity banner.
     */
    fun loadAdMobBanner() {
        adLayout?.removeAllViews()
        val adView = AdView(this)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdUnitId(AppConfig.admobBannerId)
        // Add the AdView to the view hierarchy.
        adLayout?.addView(adView)
        adView.setAdListener(object : AdListener() {
            override fun onAdClosed() {}

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Fall back to the Unity banner.
                loadUnityBanner()
            }

            override fun onAdClicked() {}

            override fun onAdLoaded() {}

            override fun onAdOpened() {}
        })

        // Create an ad request.
        val adRequest = AdRequest.Builder().build()

        // Start loading the ad.
        adView.loadAd(adRequest)
    }

    /**
     * On success the ad is stored for showAdThenOpen. On failure the field is cleared and Unity is
     * set up as the next interstitial source.
     */
    fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
                this,
                AppConfig.admobInterstitialId,
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        Log.d(logTag, "Ad was loaded.")
                        this@TextActivity.interstitialAd = interstitialAd
                        // The callback goes on the ad just loaded; the load answers later.
                        if (interstitialAd != null) {
                            interstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    Log.d(logTag, "Ad was dismissed.")
                                }

                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    Log.d(logTag, "Ad failed to show.")
                                }

                                override fun onAdShowedFullScreenContent() {
                                    Log.d(logTag, "Ad showed fullscreen content.")
                                    // An AdMob interstitial can be shown only once, so the field
                                    // is cleared and showAdThenOpen falls through to the other
                                    // sources until loadInterstitialAd stores a new ad.
                                    this@TextActivity.interstitialAd = null
                                }
                            })
                        }
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.d(logTag, adError.message)
                        interstitialAd = null
                        initUnityAds()
                    }
                }
        )
    }

    /**
     * Registers the listener whose error callback moves on to the MoPub interstitial, then starts
     * Unity again with it attached.
     */
    fun initUnityAds() {
        // One listener per screen: the one added before is replaced, and onDestroy removes it.
        UnityAds.removeListener(unityAdsListener)
        unityAdsListener = object : IUnityAdsListener {
            override fun onUnityAdsReady(placementId: String) {}
            override fun onUnityAdsStart(placementId: String) {}
            override fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState) {}
            override fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, message: String) {
                loadMoPubInterstitial()
            }
        }
        UnityAds.addListener(unityAdsListener)
        UnityAds.initialize(this, AppConfig.unityGameId, AppConfig.isUnityTestMode)
    }

    /**
     * Accessors for outside callers. setAdCounter changes the spacing count for ad rows in the
     * list, not the tap count kept in AppConfig.adCounter.
     */
    fun getContext(): Context {
        return context
    }

    fun getProgressDialog(): ProgressDialog? {
        return progressDialog
    }

    fun getAdCounter(): Int {
        return adCounter
    }

    fun setAdCounter(adCounter: Int) {
        this.adCounter = adCounter
    }

    fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }

    /**
     * Lets callers replace or clear the stored AdMob interstitial, which showAdThenOpen checks
     * first.
     */
    fun setInterstitialAd(interstitialAd: InterstitialAd?) {
        this.interstitialAd = interstitialAd
    }
}
