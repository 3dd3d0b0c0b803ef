/*
 * Shows a two-column grid of wallpapers fetched from the server and opens a detail screen for the
 * one tapped, with banner and interstitial ads around it. The list lives in
 * AppConfig.wallpapers(), so onResume redraws it from there and fetches it only when it holds one
 * item or fewer. Each successful fetch appends image items and, after every six images, an ad row
 * that GridSpanLookup stretches across both columns. Banners and interstitials each try AdMob
 * first, then Unity, then MoPub, moving to the next network from the previous one's failure
 * callback. Taps go through onItemClicked, which uses AppConfig.adCounter to decide whether an
 * interstitial comes before the detail screen.
 */
package com.calvolia.samrajya.dialoguestatus.activity

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.calvolia.samrajya.dialoguestatus.R
import app.adapter.WallpaperAdapter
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
import data.WallpaperItem
import org.json.JSONException
import org.json.JSONObject

class WallpaperActivity : AppCompatActivity() {
    var context: Context? = null
    var unityBannerView: BannerView? = null
    var recyclerView: RecyclerView? = null
    var retryView: TextView? = null
    var mopubBannerView: MoPubView? = null
    var connectionLayout: RelativeLayout? = null
    var adLayout: LinearLayout? = null
    var progressDialog: ProgressDialog? = null
    /**
     * Counts images appended since the last ad row in loadWallpapers; it is separate from
     * AppConfig.adCounter, which paces interstitials.
     */
    var adCounter = 0
    /**
     * Holds the tapped position until openDetailActivity runs, which may be later, from the MoPub
     * dismiss callback.
     */
    var selectedPosition = 0
    var interstitialAd: InterstitialAd? = null
    private var unityAdsListener: IUnityAdsListener? = null
    var mopubInterstitial: MoPubInterstitial? = null
    private val TAG = "WallpaperActivity"

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper)
        context = this
        // Starts at the top; openDetailActivity later overwrites this, so returning from a detail
        // screen scrolls back to the tapped item.
        AppConfig.selectedPosition = 0
        connectionLayout = findViewById(R.id.layoutConnection)
        recyclerView = findViewById(R.id.listLatest)
        retryView = findViewById(R.id.txtRetry)
        adLayout = findViewById(R.id.layoutAdv)
        // Two spans per row; GridSpanLookup gives ad rows both spans.
        val manager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        manager.spanSizeLookup = GridSpanLookup()
        recyclerView?.layoutManager = manager
        recyclerView?.itemAnimator = DefaultItemAnimator()
        progressDialog = ProgressDialog(context)
        progressDialog?.setMessage("Loading Data")
        // Not cancelable, so each response and error path must dismiss it or the screen stays
        // blocked.
        progressDialog?.setCancelable(false)
        retryView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                loadWallpapers()
            }
        })
        // SDKs start first so the Unity and MoPub fallbacks can be used when the AdMob banner or
        // interstitial fails.
        initSdks()
        loadAdMobBanner()
        loadAdMobInterstitial()
    }

    override fun onDestroy() {
        UnityAds.removeListener(unityAdsListener)
        // The fallback ads are ended with the screen, so they no longer hold it or call back.
        unityBannerView?.destroy()
        mopubBannerView?.destroy()
        mopubInterstitial?.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // More than one item means a list already loaded, maybe by an earlier visit; it is rebuilt
        // from AppConfig rather than fetched again.
        if (AppConfig.wallpapers().size > 1) {
            if (recyclerView != null) {
                recyclerView!!.adapter = WallpaperAdapter(context!!, AppConfig.wallpapers())
            }
            if (recyclerView?.layoutManager != null) {
                // Returns to the item opened last, which openDetailActivity stored.
                recyclerView!!.layoutManager!!.scrollToPosition(AppConfig.selectedPosition)
            }
        } else {
            loadWallpapers()
        }
    }

    fun openSearch(v: View) {
        onBackPressed()
    }

    /**
     * Posts the category and token, then appends the parsed items to the shared list; with no
     * network it only shows the Retry layout.
     */
    private fun loadWallpapers() {
        if (AppConfig.isNetworkAvailable(context!!)) {
            connectionLayout?.setVisibility(View.GONE)
            progressDialog?.show()
            // The body is sent as form fields: category_name and secure_token_key taken from
            // AppConfig.
            val url = AppConfig.baseUrl + AppConfig.listEndpoint()
            val jsonObject = HashMap<String, String?>()
            jsonObject["category_name"] = AppConfig.categoryName
            jsonObject["secure_token_key"] = AppConfig.secureToken
            val postRequest: JsonPostRequest =
                object : JsonPostRequest(Request.Method.POST, url, jsonObject, Response.Listener<JSONObject> { response ->
                    try {
                        // A missing "data" key or a non-object entry throws JSONException and
                        // lands in the catch below.
                        val jsonArray = response.getJSONArray("data")
                        val arrayLength = jsonArray.length()
                        for (i in 0 until arrayLength) {
                            val jsonObject1 = jsonArray.getJSONObject(i)
                            val item = WallpaperItem()
                            item.image = jsonObject1.getString("image")
                            item.type = 1
                            // Worked example: starting from an empty list and a zero counter,
                            // images fill positions 0 to 5, the sixth raises adCounter to 6, and
                            // an ad row goes in at position 6; the next six images take 7 to 12
                            // and an ad takes 13.
                            AppConfig.wallpapers().add(item)
                            adCounter++
                            if (adCounter == 6) {
                                val adItem = WallpaperItem()
                                adItem.type = 2
                                // Ad rows carry only type 2 and no image; WallpaperAdapter
                                // receives them mixed into the same list.
                                AppConfig.wallpapers().add(adItem)
                                adCounter = 0
                            }
                        }
                        if (recyclerView != null) {
                            // A new adapter is attached over the whole shared list, including
                            // items from earlier loads.
                            recyclerView!!.adapter = WallpaperAdapter(context!!, AppConfig.wallpapers())
                        }
                        if (progressDialog != null) {
                            progressDialog?.dismiss()
                        }
                    } catch (e: JSONException) {
                        if (progressDialog != null) {
                            progressDialog?.dismiss()
                        }
                        // A malformed answer is dropped, count included, and Retry is offered.
                        AppConfig.wallpapers().clear()
                        adCounter = 0
                        connectionLayout?.setVisibility(View.VISIBLE)
                    }
                }, Response.ErrorListener { error ->
                    if (progressDialog != null) {
                        progressDialog?.dismiss()
                    }
                    // A failed request offers Retry, as when offline.
                    connectionLayout?.setVisibility(View.VISIBLE)
                }) {}
            // Without the cache, each Retry reaches the server instead of replaying a stored
            // answer.
            postRequest.setShouldCache(false)
            Volley.newRequestQueue(context!!).add(postRequest)
        } else {
            // Offline: nothing is requested and Retry calls this method again.
            connectionLayout?.setVisibility(View.VISIBLE)
        }
    }

    fun initSdks() {
        // When MoPub finishes starting up, createSdkListener loads its interstitial, so it can be
        // ready even if AdMob succeeds.
        val sdkConfiguration = SdkConfiguration.Builder(AppConfig.mopubAdUnitId).build()
        MoPub.initializeSdk(this, sdkConfiguration, createSdkListener())
        UnityAds.initialize(this, AppConfig.unityGameId, AppConfig.isUnityTestMode)
    }

    private fun createSdkListener(): SdkInitializationListener {
        // Use an anonymous inner class instance to start loading ads after completing the MoPub SDK
        // initialization process.
        return object : SdkInitializationListener {
            override fun onInitializationFinished() {
                loadMoPubInterstitial()
            }
        }
    }

    /**
     * Loads the first-choice interstitial into the field that onItemClicked checks first; a failed
     * load clears it and starts the Unity fallback.
     */
    fun loadAdMobInterstitial() {
        val adRequest = AdRequest.Builder().build()

        InterstitialAd.load(this, AppConfig.admobInterstitialId, adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    Log.d(TAG, "Ad was loaded.")
                    interstitialAd = ad
                    // The callback goes on the ad just loaded; the load answers later.
                    if (interstitialAd != null) {
                        interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                Log.d(TAG, "Ad was dismissed.")
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                Log.d(TAG, "Ad failed to show.")
                            }

                            override fun onAdShowedFullScreenContent() {
                                Log.d(TAG, "Ad showed fullscreen content.")
                                // Cleared once shown so a later ad turn does not reuse it;
                                // onItemClicked loads the next one.
                                interstitialAd = null
                            }
                        })
                    }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.d(TAG, loadAdError.message)
                    interstitialAd = null
                    // Unity becomes the next interstitial source; onItemClicked checks
                    // UnityAds.isReady for its placement.
                    initUnityAds()
                }
            })
    }

    fun initUnityAds() {
        // One listener per screen: the one added before is replaced, and onDestroy removes it.
        UnityAds.removeListener(unityAdsListener)
        unityAdsListener = object : IUnityAdsListener {
            override fun onUnityAdsReady(placementId: String) {
            }

            override fun onUnityAdsStart(placementId: String) {
            }

            override fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState) {
            }

            override fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, s: String) {
                // A Unity error moves the interstitial chain on to MoPub; the other callbacks take
                // no action.
                loadMoPubInterstitial()
            }
        }
        UnityAds.addListener(unityAdsListener)
        // Started again here, on top of initSdks, so the listener just added is in place during
        // this start.
        UnityAds.initialize(this, AppConfig.unityGameId, AppConfig.isUnityTestMode)
    }

    /**
     * First banner attempt; a failed load swaps in a Unity banner, and a failed Unity banner swaps
     * in a MoPub one.
     */
    fun loadAdMobBanner() {
        // Clearing first keeps one banner in the layout when the method runs again.
        adLayout?.removeAllViews()
        val adView = AdView(this)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdUnitId(AppConfig.admobBannerId)
        adLayout?.addView(adView)
        adView.setAdListener(object : AdListener() {
            override fun onAdClicked() {
            }

            override fun onAdClosed() {
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                loadUnityBanner()
            }

            override fun onAdImpression() {
            }

            override fun onAdLoaded() {
            }
        })
        adView.loadAd(AdRequest.Builder().build())
    }

    private fun loadUnityBanner() {
        // Takes the failed AdMob view out before adding the Unity banner.
        adLayout?.removeAllViews()
        // A 320 by 50 banner, matching AdSize.BANNER from the AdMob step.
        unityBannerView = BannerView(this, AppConfig.unityBannerPlacementId, UnityBannerSize(320, 50))
        unityBannerView!!.setListener(object : BannerView.IListener {
            override fun onBannerFailedToLoad(bannerView: BannerView, bannerErrorInfo: BannerErrorInfo) {
                // Last banner fallback; nothing follows MoPub.
                loadMoPubBanner()
            }

            override fun onBannerClick(bannerView: BannerView) {
            }

            override fun onBannerLeftApplication(bannerView: BannerView) {
            }

            override fun onBannerLoaded(bannerView: BannerView) {
            }
        })
        unityBannerView?.load()
        adLayout?.addView(unityBannerView)
    }

    private fun loadMoPubInterstitial() {
        // Each call makes a new interstitial in the field, replacing the one from before, which
        // onDestroy frees at the end.
        mopubInterstitial = MoPubInterstitial(this, AppConfig.mopubAdUnitId)
        mopubInterstitial!!.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
                // The interstitial has loaded and is ready to be shown.
            }

            override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {
                // The interstitial has failed to load.
            }

            override fun onInterstitialShown(interstitial: MoPubInterstitial) {
                // The interstitial has been shown.
            }

            override fun onInterstitialClicked(interstitial: MoPubInterstitial) {
                // The interstitial has been clicked.
            }

            // onItemClicked does not open the detail screen when it shows a MoPub ad, so it opens
            // here after the ad closes, and the next ad starts loading.
            override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
                loadMoPubInterstitial()
                openDetailActivity()
            }
        })
        mopubInterstitial!!.load()
    }

    private fun loadMoPubBanner() {
        // Takes the failed Unity view out before adding the MoPub banner.
        adLayout?.removeAllViews()
        mopubBannerView = MoPubView(this)
        mopubBannerView!!.setAdUnitId(AppConfig.mopubAdUnitId)
        mopubBannerView!!.loadAd()
        adLayout?.addView(mopubBannerView)
    }

    fun onItemClicked(position: Int) {
        // Saved in the field because openDetailActivity may run later, from the MoPub dismiss
        // callback.
        selectedPosition = position
        // The interstitial is shown only when the counter reaches adFrequency, and the counter then
        // restarts at 1. For example, with a limit of 3, clicks with the counter at 1 and 2 open
        // the detail screen directly, and the next click shows an ad.
        if (AppConfig.adCounter == AppConfig.adFrequency) {
            AppConfig.adCounter = 1
            // AdMob and Unity ads open the detail screen first and show over it; MoPub opens it
            // only after dismissal, and with no ad ready it opens directly.
            if (interstitialAd != null) {
                openDetailActivity()
                interstitialAd?.show(this)
            } else if (UnityAds.isReady(AppConfig.unityInterstitialPlacementId)) {
                openDetailActivity()
                UnityAds.show(this, AppConfig.unityInterstitialPlacementId)
            } else if (mopubInterstitial != null && mopubInterstitial!!.isReady) {
                mopubInterstitial!!.show()
            } else {
                openDetailActivity()
            }
            // Requests a new AdMob interstitial after each ad turn, whichever network served it or
            // if none did.
            loadAdMobInterstitial()
        } else {
            AppConfig.adCounter = AppConfig.adCounter + 1
            openDetailActivity()
        }
    }

    private fun openDetailActivity() {
        // Shared through AppConfig so onResume can scroll back here; the detail screen also gets
        // it as the "pos" extra.
        AppConfig.selectedPosition = selectedPosition
        val intent = Intent(this@WallpaperActivity, WallpaperDetailActivity::class.java)
        intent.putExtra("pos", selectedPosition)
        startActivity(intent)
    }

    // Every seventh item spans the full row
    class GridSpanLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Worked example: positions 6 and 13 give (6+1)%7 and (13+1)%7 equal to 0, so they
            // take both spans; position 5 gives 6 and takes one.
            return if ((position + 1) % 7 == 0) 2 else 1
        }
    }
}
