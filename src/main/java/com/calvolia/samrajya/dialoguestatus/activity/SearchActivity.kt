/*
 * Searches videos by text with a Volley POST and shows the results in a grid. The search field,
 * the submit action and the retry text all call searchVideos, which rebuilds videoList and sets a
 * new SearchAdapter. The adapter calls back into onVideoItemClick, which uses the global
 * AppConfig.adCounter to decide whether this click also shows an interstitial. The interstitial
 * comes from AdMob if one is loaded, otherwise Unity, otherwise MoPub. selectedPosition is stored
 * before any ad so openDetailActivity reads the clicked item even when it runs later, from the
 * MoPub dismiss callback.
 */
package com.calvolia.samrajya.dialoguestatus.activity

import app.adapter.SearchAdapter
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.facebook.ads.InterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd as AdMobInterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.calvolia.samrajya.dialoguestatus.R
import com.calvolia.samrajya.dialoguestatus.utilsfile.JsonPostRequest
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import common.AppConfig
import common.VideoItem
import org.json.JSONException
import org.json.JSONObject

/**
 * Results show in a two-column grid with a full-width extra item after every six videos. Every
 * adFrequency-th video click is routed through an interstitial, tried in the order AdMob, Unity,
 * then MoPub.
 */
class SearchActivity : AppCompatActivity() {
    private val logTag = "SearchActivity"
    private var searchView: SearchView? = null
    /**
     * Others can read this field, but only this activity replaces it.
     */
    var recyclerView: RecyclerView? = null
        private set
    private var connectionLayout: RelativeLayout? = null
    var noRecordLayout: RelativeLayout? = null
    private var searchVideoLayout: RelativeLayout? = null
    var progressDialog: ProgressDialog? = null
    /**
     * Holds videos (type 1) and inserted extra items (type 2) in adapter order, so an adapter
     * position can index it directly in openDetailActivity.
     */
    var videoList = ArrayList<VideoItem>()
    /**
     * Counts the videos added since the last extra item; searchVideos sets it back to 0 after six.
     */
    var itemCounter = 0
    /**
     * Kept so the MoPub dismiss callback opens the item that was clicked before the ad.
     */
    private var selectedPosition = 0

    private var facebookInterstitial: InterstitialAd? = null
    private var moPubInterstitial: MoPubInterstitial? = null
    var interstitialAd: AdMobInterstitialAd? = null
    private var unityAdsListener: IUnityAdsListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        connectionLayout = findViewById(R.id.layoutConnection)
        noRecordLayout = findViewById(R.id.layoutNorecord)
        searchVideoLayout = findViewById(R.id.searchVideo)
        recyclerView = findViewById(R.id.listLatest)
        val textRetry = findViewById<TextView>(R.id.txtRetry)
        progressDialog = ProgressDialog(this)
        progressDialog?.setMessage(this.resources.getString(R.string.loading_data))
        progressDialog?.setCancelable(false)
        // Two columns; GridSpanSizeLookup widens the extra items to both.
        val mLayoutManager: GridLayoutManager = GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false)
        mLayoutManager.setSpanSizeLookup(GridSpanSizeLookup())
        recyclerView?.setLayoutManager(mLayoutManager)
        recyclerView?.setItemAnimator(DefaultItemAnimator())
        searchView = findViewById(R.id.searchView)
        // Expands the field at once so the user can type without tapping it first.
        searchView?.onActionViewExpanded()
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                searchVideos(query)
                // Returning false leaves the SearchView's default submit handling in place.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Searches only once the text has more than 3 characters: "lov" sends nothing,
                // "love" does. Each later keystroke sends another request.
                if (newText.length > 3) {
                    searchVideos(newText)
                }
                return false
            }
        })
        // Retries with whatever text is in the field now.
        textRetry.setOnClickListener { searchVideos(searchView?.query.toString()) }

        initializeAds()
        loadAdMobInterstitial()
    }

    /// MULTI NETWORK ADS
    private fun getInitListener(): SdkInitializationListener {
        // The MoPub interstitial can only load once the SDK is set up, so the first load waits for
        // this callback.
        return object : SdkInitializationListener {
            override fun onInitializationFinished() {
                loadMoPubInterstitial()
            }
        }
    }

    // MOPUB ADS
    private fun loadMoPubInterstitial() {
        moPubInterstitial = MoPubInterstitial(this, AppConfig.mopubAdUnitId)

        moPubInterstitial!!.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {}
            override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {}
            override fun onInterstitialShown(interstitial: MoPubInterstitial) {}
            override fun onInterstitialClicked(interstitial: MoPubInterstitial) {}
            // Loads the next MoPub ad, then opens the details. On this path alone the detail
            // screen opens after the ad, not before it.
            override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
                loadMoPubInterstitial()
                openDetailActivity()
            }
        })

        moPubInterstitial!!.load()
    }

    private fun openDetailActivity() {
        // Also written to the shared AppConfig, so the position is available outside this
        // activity.
        AppConfig.selectedPosition = selectedPosition
        val intent = Intent(this@SearchActivity, DetailActivity::class.java)
        // The position indexes videoList as it is now; a later search replaces the list.
        intent.putExtra("VideoLink", videoList[selectedPosition].videoName)
        intent.putExtra("VideoName", videoList[selectedPosition].title)
        intent.putExtra("view", videoList[selectedPosition].userView)
        intent.putExtra("download", videoList[selectedPosition].userDownload)
        intent.putExtra("videoId", videoList[selectedPosition].videoId)
        startActivity(intent)
    }

    fun backClick(v: View) {
        finish()
    }

    fun initializeAds() {
        // MoPub loads its interstitial from the init listener. Unity is started here so
        // UnityAds.isReady can answer in onVideoItemClick.
        MoPub.initializeSdk(this, SdkConfiguration.Builder(AppConfig.mopubAdUnitId).build(), getInitListener())
        UnityAds.initialize(this, AppConfig.unityGameId, AppConfig.isUnityTestMode)
    }

    fun loadAdMobInterstitial() {
        val adRequest = AdRequest.Builder().build()
        AdMobInterstitialAd.load(
            this,
            AppConfig.admobInterstitialId,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.d(logTag, loadAdError.message)
                    // Set to null so the next ad click skips AdMob, then Unity is set up as the
                    // next fallback.
                    interstitialAd = null
                    loadUnityInterstitial()
                }
                override fun onAdLoaded(ad: AdMobInterstitialAd) {
                    Log.d(logTag, "Ad was loaded.")
                    interstitialAd = ad
                    // The callback goes on the ad just loaded; the load answers later.
                    if (interstitialAd != null) {
                        interstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                            override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                                Log.d(logTag, "Ad failed to show.")
                            }

                            override fun onAdShowedFullScreenContent() {
                                Log.d(logTag, "Ad showed fullscreen content.")
                                // Cleared once shown so the same ad is not shown twice;
                                // onVideoItemClick requests a new one after every ad turn.
                                interstitialAd = null
                            }

                            override fun onAdDismissedFullScreenContent() {
                                Log.d(logTag, "Ad was dismissed.")
                            }
                        })
                    }
                }
            })
    }

    fun loadUnityInterstitial() {
        // One listener per screen: the one added before is replaced, and onDestroy removes it.
        UnityAds.removeListener(unityAdsListener)
        unityAdsListener = object : IUnityAdsListener {
            override fun onUnityAdsReady(zoneId: String) {}
            override fun onUnityAdsStart(zoneId: String) {}
            override fun onUnityAdsFinish(zoneId: String, finishState: UnityAds.FinishState) {}
            override fun onUnityAdsError(error: UnityAds.UnityAdsError, message: String) {
                // A Unity error starts a MoPub interstitial load as the last fallback.
                loadMoPubInterstitial()
            }
        }
        UnityAds.addListener(unityAdsListener)
        // Started again with the listener now attached, so errors from this start reach it.
        UnityAds.initialize(this, AppConfig.unityGameId, AppConfig.isUnityTestMode)
    }

    private fun searchVideos(search_text: String) {
        // Both panels are hidden before each search; the result decides which one shows again.
        noRecordLayout?.setVisibility(View.GONE)
        searchVideoLayout?.setVisibility(View.GONE)
        if (AppConfig.isNetworkAvailable(this@SearchActivity)) {
            connectionLayout?.setVisibility(View.GONE)
            progressDialog?.show()
            val reqUrl = AppConfig.baseUrl + AppConfig.searchEndpoint
            val map: HashMap<String, String?> = HashMap()
            // The server receives the fixed category, the search text and a token, all from
            // AppConfig apart from the text.
            map["category_name"] = AppConfig.categoryName
            map["search_name"] = search_text
            map["secure_token_key"] = AppConfig.secureToken
            val jsonRequest: Request<JSONObject> =
                object : JsonPostRequest(Request.Method.POST, reqUrl, map,
                    Response.Listener<JSONObject> { response ->
                        try {
                            val jsonArray = response.getJSONArray("data")
                            // The old results are dropped and the counter reset before rebuilding,
                            // and the current adapter is told its list is now empty.
                            videoList.clear()
                            itemCounter = 0
                            recyclerView?.adapter?.notifyDataSetChanged()
                            for (i in 0 until jsonArray.length()) {
                                val jsonObject = jsonArray.getJSONObject(i)
                                val item = VideoItem()
                                item.videoId = jsonObject.getString("video_id")
                                item.title = jsonObject.getString("video_disp_name")
                                item.image = jsonObject.getString("video_thumbnail")
                                item.videoName = jsonObject.getString("video_name")
                                item.userView = jsonObject.getString("user_view")
                                item.userDownload = jsonObject.getString("user_download")
                                item.type = 1
                                videoList.add(item)
                                // The count starts at zero for each response; extra items land at
                                // positions 6, 13, 20 and so on, which is where (position + 1) % 7
                                // == 0 makes them span both columns.
                                itemCounter++
                                // After every six videos an extra item of view type 2 is inserted
                                if (itemCounter == 6) {
                                    val adItem = VideoItem()
                                    adItem.type = 2
                                    videoList.add(adItem)
                                    itemCounter = 0
                                }
                            }
                            // An empty data array leaves the list empty and shows the no-record
                            // panel. Extra items are only added after videos, so size > 0 means
                            // there is at least one video.
                            if (videoList.size > 0) {
                                recyclerView?.setAdapter(
                                    SearchAdapter(
                                        this@SearchActivity,
                                        videoList
                                    )
                                )
                            } else {
                                noRecordLayout?.setVisibility(View.VISIBLE)
                            }
                            // The dialog is closed whether parsing succeeds, throws a
                            // JSONException, or the request fails in the error listener.
                            progressDialog?.dismiss()
                        } catch (e: JSONException) {
                            progressDialog?.dismiss()
                        }
                    }, Response.ErrorListener { progressDialog?.dismiss() }) {}
            // No caching, so repeating a query always goes to the server.
            jsonRequest.setShouldCache(false)
            Volley.newRequestQueue(this@SearchActivity).add(jsonRequest)
        } else {
            // Offline, no request is sent and only the connection panel is shown.
            connectionLayout?.setVisibility(View.VISIBLE)
        }
    }

    fun onVideoItemClick(position: Int) {
        selectedPosition = position
        // When the counter reaches adFrequency it resets to 1 and this click is used for an ad.
        // With adFrequency 3, every third click shows an ad.
        if (AppConfig.adCounter == AppConfig.adFrequency) {
            AppConfig.adCounter = 1
            if (interstitialAd != null) {
                // The detail screen is started first and the ad is then shown from this activity.
                openDetailActivity()
                if (interstitialAd != null) {
                    interstitialAd!!.show(this)
                }
            } else if (UnityAds.isReady(AppConfig.unityInterstitialPlacementId)) {
                openDetailActivity()
                UnityAds.show(this@SearchActivity, AppConfig.unityInterstitialPlacementId)
            } else if (moPubInterstitial?.isReady == true) {
                // Details are not opened here; onInterstitialDismissed opens them when the ad
                // closes.
                moPubInterstitial!!.show()
            } else {
                // With no network ready, the click opens the details with no ad.
                openDetailActivity()
            }
            // After any ad turn, AdMob is asked for a new ad, whichever network was used this
            // time.
            loadAdMobInterstitial()
        } else {
            AppConfig.adCounter = AppConfig.adCounter + 1
            openDetailActivity()
        }
    }

    override fun onDestroy() {
        if (facebookInterstitial != null) {
            facebookInterstitial?.destroy()
        }
        // The Unity listener is removed so Unity events no longer reach this activity after it is
        // gone.
        UnityAds.removeListener(unityAdsListener)
        // The fallback ads are ended with the screen, so they no longer hold it or call back.
        moPubInterstitial?.destroy()
        super.onDestroy()
    }

    // Every seventh cell (the inserted view type 2 item) spans both columns.
    private class GridSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // The extra items sit at positions 6, 13, 20…: position 6 gives 7 % 7 == 0 and spans
            // both columns, while position 5 gives 6 and spans one.
            return if ((position + 1) % 7 == 0) {
                2
            } else {
                1
            }
        }
    }
}
