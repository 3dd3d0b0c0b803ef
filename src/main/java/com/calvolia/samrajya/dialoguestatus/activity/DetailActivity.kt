/*
 * Shows one video passed in intent extras, plays it in an ExoMedia VideoView, and lets the user
 * download it through DownloadManager, report it, or open a menu. onCreate reads the extras, posts
 * a "view" status, binds views to this click handler and starts two ad chains: the banner falls
 * from AdMob to Unity to MoPub, and the interstitial from AdMob to Unity to MoPub. A download tap
 * checks permissions and a shared AppConfig ad counter, may show whichever interstitial is ready,
 * then enqueues the file. fileName and downloadId are kept so the DOWNLOAD_COMPLETE receiver can
 * find the finished file and hand it to a share intent. onPause, onResume and the menu toggle
 * pause and restart the video, and onDestroy releases the receiver and the fallback ads.
 */
package com.calvolia.samrajya.dialoguestatus.activity

import android.Manifest
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley

import com.devbrackets.android.exomedia.listener.OnPreparedListener
import com.devbrackets.android.exomedia.ui.widget.VideoView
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

import java.io.File

import org.json.JSONObject

/**
 * Acts as its own click listener: onCreate registers this for every button, and onClick dispatches
 * on the view id.
 */
class DetailActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Set to this in onCreate; every !! on it before that would throw, and activityContext exposes
     * it to the receiver.
     */
    private var ctx: Context? = null
    private var videoName: String? = null
    /**
     * Raw link from the "VideoLink" extra, used both as the player source and as the
     * DownloadManager URI, so each download path dereferences it with !!.
     */
    var videoLink: String? = null
    private var downloadText: String? = null
    private var viewText: String? = null
    private var videoId: String? = null
    private var videoView: VideoView? = null
    private var txtName: TextView? = null
    private var txtView: TextView? = null
    private var txtDownload: TextView? = null
    private var backButton: RelativeLayout? = null
    private var menuButton: RelativeLayout? = null
    private var downloadip: ImageView? = null
    private var upperLayout: RelativeLayout? = null
    private var privacyButton: LinearLayout? = null
    private var rateButton: LinearLayout? = null
    private var reportButton: LinearLayout? = null
    private var menuLayout: RelativeLayout? = null
    private var downloadManager: DownloadManager? = null
    private var shouldPlay = true
    /**
     * 0 until the first tap on the download icon, then 1 for the life of the screen; the receiver
     * checks it before sharing.
     */
    var downloadIt = 0
        private set
    /**
     * Rebuilt on each report tap; sendReport's callbacks and the cancel button dismiss whichever
     * popup was created last.
     */
    var reportPopup: PopupWindow? = null
        private set
    /**
     * Built as non-cancelable in onCreate, so the user cannot back out of it; only the report
     * callbacks dismiss it.
     */
    var progressDialog: ProgressDialog? = null
        private set

    private var adLayout: RelativeLayout? = null
    /**
     * Name of the last enqueued file, such as 12345.mp4; startDownload overwrites it on every
     * call, so the receiver always looks for the newest one.
     */
    var fileName: String? = null
        private set
    /**
     * Storage and network permissions checked by hasPermissions and requested with code 111.
     */
    private var permissions: Array<String>? = null
    /**
     * -1 means nothing has been enqueued yet; compared with EXTRA_DOWNLOAD_ID in the receiver.
     */
    private var downloadId = -1L
    private var downloadReceiver: BroadcastReceiver? = null
    /**
     * Set by the report dialog's radio listener and sent as video_report.
     */
    private var reportCat = ""

    private var mopubBanner: MoPubView? = null
    private var mopubInterstitial: MoPubInterstitial? = null
    private var unityBanner: BannerView? = null
    /**
     * Loaded AdMob interstitial, or null when none is loaded or it has already shown; onClick uses
     * null to move on to the Unity fallback.
     */
    var mInterstitialAd: InterstitialAd? = null
    /**
     * Kept so initUnityAds and onDestroy can remove the same listener object they added.
     */
    private var unityAdsListener: IUnityAdsListener? = null
    private var TAG = "DetailActivity"
    /**
     * Read-only view of ctx used by the download receiver to build the FileProvider URI.
     */
    val activityContext: Context?
        get() = ctx

    /**
     * Posts a report for videoId with the chosen category text, the typed description and a fixed
     * category code and token from AppConfig. When the network check fails nothing is sent and
     * nothing is shown. The progress dialog shows while the request runs, and both the success and
     * error listeners dismiss it and the report popup, so the popup closes whether or not the
     * server accepted the report.
     */
    private fun sendReport(str: String, str2: String) {
        if (AppConfig.isNetworkAvailable(ctx!!)) {
            val reportUrl = AppConfig.baseUrl + AppConfig.reportUrl
            if (progressDialog != null) {
                progressDialog!!.show()
            }
            val hashMap = HashMap<String, String>()
            hashMap["video_id"] = videoId!!
            hashMap["video_report"] = str
            hashMap["report_description"] = str2
            hashMap["video_report_cat"] = AppConfig.reportCategoryCode
            hashMap["secure_token_key"] = AppConfig.secureToken
            // Anonymous subclass with an empty body; JsonPostRequest does the posting and JSON
            // parsing.
            val reportRequest = object : JsonPostRequest(Request.Method.POST,
                reportUrl, hashMap, Response.Listener<JSONObject> {
                    if (progressDialog != null) {
                        progressDialog!!.dismiss()
                    }
                    if (reportPopup != null) {
                        reportPopup!!.dismiss()
                    }

                }, Response.ErrorListener {
                    if (progressDialog != null) {
                        progressDialog!!.dismiss()
                    }
                    if (reportPopup != null) {
                        reportPopup!!.dismiss()
                    }

                }) {
            }
            // Turns off Volley's response cache for this request.
            reportRequest.setShouldCache(false)
            // A new request queue is created for each report; nothing here keeps or stops it.
            Volley.newRequestQueue(ctx!!).add(reportRequest)
        }
    }

    /**
     * Only Method, url1 and requestBodyParams are forwarded to JsonPostRequest; sendStatus passes
     * the same URL and map in both positions.
     */
    private class StatusRequest(
        url: String,
        params: HashMap<String, String>,
        Method: Int,
        url1: String,
        requestBodyParams: Map<String, String>,
        successListener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener
    ) : JsonPostRequest(Method, url1, requestBodyParams, successListener, errorListener)

    /**
     * Posts an action string ("view" from onCreate, "download" from onClick) for videoId with the
     * AppConfig token. Both listeners are empty, so the response is never read and failures stay
     * silent; without network nothing is sent.
     */
    private fun sendStatus(str: String) {
        if (AppConfig.isNetworkAvailable(ctx!!)) {
            val url = AppConfig.baseUrl + AppConfig.statusUrl
            val hashMap = HashMap<String, String>()
            hashMap["action_status"] = str
            hashMap["video_id"] = videoId!!
            hashMap["secure_token_key"] = AppConfig.secureToken
            val statusRequest: StatusRequest =
                StatusRequest(url, hashMap, Request.Method.POST, url, hashMap, Response.Listener<JSONObject> {
                }, Response.ErrorListener {
                })
            statusRequest.setShouldCache(false)
            Volley.newRequestQueue(ctx!!).add(statusRequest)
        }
    }

    /**
     * Returns false at the first permission not yet granted and true only when all are granted. It
     * throws if called before onCreate sets permissions.
     */
    private fun hasPermissions(): Boolean {
        permissions!!.forEach {
            if (androidx.core.content.ContextCompat.checkSelfPermission(
                    ctx!!, it
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Builds a DownloadManager request for the given URL and enqueues it. The folder under the
     * public Download directory is created first when missing, and the file is named after the
     * current time in milliseconds, for example 12345.mp4.
     */
    private fun startDownload(str: String) {
        val file = File(Environment.getExternalStorageDirectory().path + "/Download/" + AppConfig.appFolderName)
        if (!file.exists()) {
            file.mkdirs()
        }
        val name = System.currentTimeMillis().toString() + ".mp4"
        // Strips any spaces from the name before it is stored in fileName for the receiver.
        fileName = Regex(" ").replace(name, "")
        val uri = Uri.parse(str)
        val request = DownloadManager.Request(uri)
        // Downloads may use Wi-Fi or mobile data, but not roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
        request.setAllowedOverRoaming(false)
        request.setTitle(videoName)
        request.setDescription(videoName)
        // Puts the file in the app folder under the public Downloads directory, the same folder
        // created above.
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            "/" + AppConfig.appFolderName + "/" + fileName
        )
        request.allowScanningByMediaScanner()
        // 1 is VISIBILITY_VISIBLE_NOTIFY_COMPLETED: the notification shows while downloading and
        // stays after completion.
        request.setNotificationVisibility(1)
        // fileName already holds the new name here, and the receiver shares it once this
        // download (downloadId) completes.
        downloadId = downloadManager?.enqueue(request) ?: -1L
    }

    /**
     * Creates and loads the MoPub interstitial, the last interstitial fallback. It runs when the
     * MoPub SDK finishes initializing and again when Unity Ads reports an error, each time
     * replacing the previous instance. Only the dismiss callback acts: a shown MoPub interstitial
     * defers the download until the user closes it.
     */
    private fun loadMopubInterstitial() {
        mopubInterstitial = MoPubInterstitial(this, AppConfig.mopubAdUnitId)
        mopubInterstitial!!.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(moPubInterstitial: MoPubInterstitial) {
            }

            override fun onInterstitialFailed(
                moPubInterstitial: MoPubInterstitial,
                moPubErrorCode: MoPubErrorCode
            ) {
            }

            override fun onInterstitialShown(moPubInterstitial: MoPubInterstitial) {
            }

            override fun onInterstitialClicked(moPubInterstitial: MoPubInterstitial) {
            }

            override fun onInterstitialDismissed(moPubInterstitial: MoPubInterstitial) {
                Toast.makeText(applicationContext, "Download Started.", Toast.LENGTH_LONG).show()
                startDownload(videoLink!!)
            }
        })
        mopubInterstitial!!.load()
    }

    /**
     * Last banner in the chain: clears the ad container and adds a MoPub banner; it has no failure
     * listener, so the chain stops here.
     */
    private fun loadMopubBanner() {
        if (adLayout != null) {
            adLayout!!.removeAllViews()
        }

        mopubBanner = MoPubView(this@DetailActivity)
        mopubBanner!!.adUnitId = AppConfig.mopubAdUnitId
        mopubBanner!!.loadAd()
        if (adLayout != null) {
            adLayout!!.addView(mopubBanner)
        }
    }

    /**
     * Second banner, tried when the AdMob banner fails: clears the container, adds a 320x50 Unity
     * banner, and on load failure hands over to loadMopubBanner, which clears the container again.
     */
    private fun loadUnityBanner() {
        if (adLayout != null) {
            adLayout!!.removeAllViews()
        }
        unityBanner = BannerView(this, AppConfig.unityBannerPlacementId, UnityBannerSize(320, 50))
        unityBanner!!.setListener(object : BannerView.IListener {
            override fun onBannerLoaded(bannerView: BannerView) {

            }

            override fun onBannerFailedToLoad(bannerView: BannerView, bannerErrorInfo: BannerErrorInfo) {
                loadMopubBanner()
            }

            override fun onBannerClick(bannerView: BannerView) {

            }

            override fun onBannerLeftApplication(bannerView: BannerView) {

            }
        })
        unityBanner?.load()
        if (adLayout != null) {
            adLayout!!.addView(unityBanner)
        }

    }

    /**
     * Returns a listener that starts the MoPub interstitial load, so mopubInterstitial stays null
     * until MoPub initialization has finished.
     */
    private fun createSdkInitListener(): SdkInitializationListener {
        return object : SdkInitializationListener {
            override fun onInitializationFinished() {
                loadMopubInterstitial()
            }
        }
    }

    /**
     * Starts MoPub with the ad unit as its configuration and initializes Unity Ads; onCreate calls
     * it before the AdMob loads.
     */
    fun initAds() {
        val sdkConfiguration = SdkConfiguration.Builder(AppConfig.mopubAdUnitId).build()
        MoPub.initializeSdk(this, sdkConfiguration, createSdkInitListener())
        UnityAds.initialize(this, AppConfig.unityGameId, AppConfig.isUnityTestMode)
    }

    /**
     * Closes the screen directly; the btnBack click also comes here.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Dispatches every click by view id; ids not matched here are ignored.
     */
    override fun onClick(view: View?) {
        val id = view?.id
        // Download tap: sets downloadIt, then, when permissions are held, downloads directly or
        // through an interstitial based on the shared AppConfig counter; otherwise it asks for
        // permissions and leaves the download to onRequestPermissionsResult.
        if (id != null && id == R.id.imgDownload) {
            downloadIt = 1
            try {
                if (hasPermissions()) {
                    // The counter lives in AppConfig, so it counts across screens. With
                    // adFrequency 3 and the counter at 1, the first two taps download directly and
                    // raise it to 3, and the third tap resets it to 1 and takes the ad path.
                    if (AppConfig.adCounter == AppConfig.adFrequency) {
                        AppConfig.adCounter = 1
                        // Ads are tried in the order AdMob, Unity, MoPub. For AdMob and Unity the
                        // download is enqueued before the ad shows, so it runs behind the ad.
                        if (mInterstitialAd != null) {
                            Toast.makeText(applicationContext, "Download Started.", Toast.LENGTH_LONG)
                                .show()
                            startDownload(videoLink!!)
                            mInterstitialAd?.show(this@DetailActivity)
                        } else if (UnityAds.isReady(AppConfig.unityInterstitialPlacementId)) {
                            Toast.makeText(applicationContext, "Download Started.", Toast.LENGTH_LONG)
                                .show()
                            startDownload(videoLink!!)
                            UnityAds.show(this@DetailActivity, AppConfig.unityInterstitialPlacementId)
                        } else {
                            // The MoPub ad starts the download only from its dismiss callback, so
                            // no toast or download happens here; if it is not ready, the file is
                            // enqueued at once.
                            if (mopubInterstitial!!.isReady) {
                                mopubInterstitial!!.show()
                            } else {
                                Toast.makeText(applicationContext, "Download Started.", Toast.LENGTH_LONG)
                                    .show()
                                startDownload(videoLink!!)
                            }
                        }
                    } else {
                        AppConfig.adCounter += 1
                        Toast.makeText(applicationContext, "Download Started.", Toast.LENGTH_LONG).show()
                        startDownload(videoLink!!)
                    }
                } else {
                    ActivityCompat.requestPermissions(this, permissions!!, 111)
                }
            } catch (e: Exception) {
            }

            // Runs after the try block, so the status is posted even when permissions were missing
            // or an exception was discarded above.
            sendStatus("download")
        } else if (id != null && id == R.id.btnBack) {
            onBackPressed()
        } else if (id != null && id == R.id.btnMenu) {
            // The menu overlay and the video alternate: showing the menu pauses playback and
            // hiding it resumes.
            if (menuLayout?.visibility == View.VISIBLE) {
                menuLayout?.visibility = View.GONE
                videoView?.start()
            } else {
                menuLayout?.visibility = View.VISIBLE
                videoView?.pause()
            }
        } else if (id != null && id == R.id.btnPrivacy) {
            startActivity(Intent(applicationContext, PrivacyPolicyActivity::class.java))
        } else if (id != null && id == R.id.layoutUpper) {
            menuLayout?.visibility = View.GONE
            videoView?.start()
        } else if (id != null && id == R.id.btnRateus) {
            // Opens the store page for this app's package through a market: URI.
            startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packageName)))
        } else if (id != null && id == R.id.btnReport) {
            // Report tap: inflates a new full-screen popup each time and wires its radio group,
            // description box and two buttons.
            val inflate = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.resultpop, null)
            val loadAnimation = AnimationUtils.loadAnimation(this, R.anim.popupanim)
            inflate.setAnimation(loadAnimation)
            // -1 for width and height is MATCH_PARENT; the true flag makes the popup focusable so
            // the description field can take input.
            reportPopup = PopupWindow(inflate, -1, -1, true)
            reportPopup!!.isTouchable = true
            reportPopup?.isFocusable = true
            reportPopup?.showAtLocation(inflate, Gravity.CENTER, 0, 0)
            reportPopup?.animationStyle = R.anim.popupanim
            val btnSubmit = inflate.findViewById<TextView>(R.id.btnSubmit)
            val btnCancel = inflate.findViewById<TextView>(R.id.btnCancel)
            val txtDesc = inflate.findViewById<EditText>(R.id.txtDesc)
            val radioGroup = inflate.findViewById<RadioGroup>(R.id.rGroup)
            // Maps the checked radio id to a category label; any id other than the first two gives
            // "Other".
            radioGroup.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { radioGroup, i ->
                reportCat = when (i) {
                    R.id.rButton1 -> "Copyright"
                    R.id.rButton2 -> "Sexual"
                    else -> "Other"
                }
            })
            btnSubmit.setOnClickListener {
                // Submit needs a non-empty description. The popup is dismissed only by
                // sendReport's callbacks, so it stays open while the request runs and when there
                // is no network.
                if (txtDesc.text.toString().isNotEmpty()) {
                    sendReport(reportCat, txtDesc.text.toString())
                } else {
                    Toast.makeText(applicationContext, resources.getString(R.string.enter_desc), Toast.LENGTH_SHORT)
                        .show()
                }
            }
            btnCancel.setOnClickListener { reportPopup?.dismiss() }
        }
    }

    /**
     * Reads the extras, prepares the progress dialog and permissions, posts the view status, binds
     * views and listeners, starts playback, then starts the ad chains and registers the download
     * receiver. permissions must be set here before any click, since hasPermissions dereferences
     * it.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_detail)
        ctx = this
        videoName = intent.getStringExtra("VideoName")
        videoLink = intent.getStringExtra("VideoLink")
        downloadText = intent.getStringExtra("download")
        viewText = intent.getStringExtra("view")
        // videoId is needed by both sendStatus and sendReport, which dereference it with !!.
        videoId = intent.getStringExtra("videoId")

        progressDialog = ProgressDialog(ctx)
        progressDialog!!.setMessage("Please Wait.")
        progressDialog?.setCancelable(false)
        permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE
        )
        AdRequest.Builder().build()
        // Posted before the views are bound; it only needs ctx and videoId.
        sendStatus("view")
        txtName = findViewById(R.id.txtName)
        txtView = findViewById(R.id.txtView)
        txtDownload = findViewById(R.id.txtDownloads)
        videoView = findViewById(R.id.VideoView)
        menuLayout = findViewById(R.id.layoutMenu)
        upperLayout = findViewById(R.id.layoutUpper)
        backButton = findViewById(R.id.btnBack)
        menuButton = findViewById(R.id.btnMenu)
        adLayout = findViewById(R.id.layoutAdv)
        privacyButton = findViewById(R.id.btnPrivacy)
        rateButton = findViewById(R.id.btnRateus)
        reportButton = findViewById(R.id.btnReport)
        downloadip = findViewById(R.id.imgDownload)
        // Fetched before any click, since startDownload enqueues through it.
        downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        try {
            // A failure while handing the link to the player is discarded, leaving the screen up
            // without media.
            videoView!!.setMedia(Uri.parse(videoLink))
        } catch (e: Exception) {
        }
        // Once the video is prepared, start() is called without waiting for user input.
        videoView?.setOnPreparedListener(object : OnPreparedListener { override fun onPrepared() { videoView?.start() } })
        txtName?.text = videoName
        txtView?.text = viewText
        txtDownload?.text = downloadText
        backButton?.setOnClickListener(this)
        menuButton?.setOnClickListener(this)
        downloadip?.setOnClickListener(this)
        upperLayout?.setOnClickListener(this)
        privacyButton?.setOnClickListener(this)
        rateButton?.setOnClickListener(this)
        reportButton?.setOnClickListener(this)
        // Ad setup order: the MoPub and Unity SDKs start first, then the AdMob banner and
        // interstitial, whose failures fall back to them.
        initAds()
        loadAdmobBanner()
        loadAdmobInterstitial()
        // The receiver is registered once per onCreate, unregistered in onDestroy, and catches
        // every DOWNLOAD_COMPLETE broadcast, not only those enqueued here.
        registerDownloadReceiver()
    }

    /**
     * Registers an anonymous receiver for download completions and keeps it in downloadReceiver so
     * onDestroy can unregister it.
     */
    private fun registerDownloadReceiver() {
        val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        registerReceiver(
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // downloadIt is set to 1 on the first download click and never cleared. After
                    // it, the completion of the latest download shares fileName; any other
                    // completed download only shows a toast.
                    if (downloadIt == 1 && intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) == downloadId) {
                        // Same location that startDownload hands to the DownloadManager
                        val str =
                            Environment.getExternalStorageDirectory().path + "/Download/" + AppConfig.appFolderName + "/" + fileName
                        val uri: Uri
                        val file = File(str)
                        // When the file is not found, nothing happens, not even the completion
                        // toast.
                        if (file.exists()) {
                            uri = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                FileProvider.getUriForFile(
                                    activityContext!!,
                                    getString(R.string.file_provider_authority),
                                    file
                                )
                            } else {
                                Uri.parse(file.toURI().toString())
                            }
                            // Sends the video to a single app package as video/mp4 with read
                            // access to the URI; if that app is missing, a toast is shown instead.
                            val intent2 = Intent()
                            intent2.action = Intent.ACTION_SEND
                            intent2.setPackage("com.whatsapp")
                            intent2.putExtra(Intent.EXTRA_STREAM, uri)
                            intent2.type = "video/mp4"
                            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            try {
                                startActivity(intent2)
                            } catch (e: ActivityNotFoundException) {
                                Toast.makeText(
                                    applicationContext, "Whatsapp have not been installed.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } else {
                        // Also reached when downloadIt is 1 but the id belongs to an earlier
                        // download that a later tap replaced in downloadId.
                        Toast.makeText(applicationContext, "Download Completed.", Toast.LENGTH_LONG).show()
                    }
                }
            }.also { downloadReceiver = it }, intentFilter)
    }

    /**
     * Unregisters the receiver and the Unity listener first, then frees the ad views before the
     * activity is destroyed.
     */
    override fun onDestroy() {
        unregisterReceiver(downloadReceiver)
        UnityAds.removeListener(unityAdsListener)
        // The fallback ads are ended with the screen, so they no longer hold it or call back.
        unityBanner?.destroy()
        mopubBanner?.destroy()
        mopubInterstitial?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        // shouldPlay goes false only when this branch runs, so onResume calls start() only if onPause
        // acted on the video.
        if (videoView!!.isPlaying) {
            videoView?.pause()
            shouldPlay = false
        }
        super.onPause()
    }

    /**
     * Request 111 comes only from the download tap; once granted, the download starts without the
     * ad counter or any interstitial.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // If permission is still missing, the same request is made again while the system
            // still prompts for it, so the user is asked until they grant it or refuse for good.
            111 -> if (hasPermissions()) {
                Toast.makeText(applicationContext, "Download Started.", Toast.LENGTH_LONG).show()
                startDownload(videoLink!!)
            } else if (this.permissions!!.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }) {
                ActivityCompat.requestPermissions(this, this.permissions!!, 111)
            }
        }
    }

    /**
     * Resumes only playback that onPause paused; a video the menu already paused stays paused,
     * since onPause then found it not playing.
     */
    override fun onResume() {
        super.onResume()
        if (!shouldPlay) {
            videoView?.start()
            shouldPlay = true
        }
    }

    /**
     * Loads the AdMob interstitial once per onCreate; on failure it clears mInterstitialAd and
     * moves on to Unity Ads, whose error in turn loads the MoPub interstitial.
     */
    fun loadAdmobInterstitial() {

        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this,
            AppConfig.admobInterstitialId,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(TAG, adError.message)
                    mInterstitialAd = null
                    initUnityAds()
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    Log.d(TAG, "Ad was loaded.")
                    // The callback goes on the ad just loaded; the load answers later.
                    mInterstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                        override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                            // Called when fullscreen content failed to show.
                            Log.d(TAG, "Ad failed to show.")
                        }

                        override fun onAdShowedFullScreenContent() {
                            Log.d(TAG, "Ad showed fullscreen content.")
                            // Cleared once shown, so the next tap that reaches the ad path goes on
                            // to Unity or MoPub.
                            mInterstitialAd = null
                        }

                        override fun onAdDismissedFullScreenContent() {
                            Log.d(TAG, "Ad was dismissed.")
                        }

                    })
                }
            })
    }

    /**
     * First banner in the chain: clears the container, adds an AdMob banner and loads it; a failed
     * load hands over to loadUnityBanner, which clears the container and replaces it.
     */
    fun loadAdmobBanner() {
        if (adLayout != null) {
            adLayout!!.removeAllViews()
        }
        val adView = AdView(this)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdUnitId(AppConfig.admobBannerId)
        adLayout?.addView(adView)

        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Code to be executed when an ad request fails.
                loadUnityBanner()
            }

            override fun onAdClosed() {
            }

            override fun onAdOpened() {
            }

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }
        })
        adView.loadAd((AdRequest.Builder().build()))
    }


    /**
     * Registers a new Unity Ads listener whose only active callback loads the MoPub interstitial
     * on any Unity error, then initializes Unity Ads again with the same id and test flag as
     * initAds.
     */
    fun initUnityAds() {
        // One listener per screen: the one added before is replaced, and onDestroy removes it.
        UnityAds.removeListener(unityAdsListener)
        unityAdsListener = object : IUnityAdsListener {
            override fun onUnityAdsReady(zoneId: String) {

            }

            override fun onUnityAdsError(error: UnityAds.UnityAdsError, message: String) {
                loadMopubInterstitial()
            }

            override fun onUnityAdsStart(zoneId: String) {

            }

            override fun onUnityAdsFinish(zoneId: String, result: UnityAds.FinishState) {

            }
        }
        UnityAds.addListener(unityAdsListener)
        UnityAds.initialize(this, AppConfig.unityGameId, AppConfig.isUnityTestMode)
    }


}
