package common

import android.content.Context
import android.net.ConnectivityManager
import data.TextItem
import data.WallpaperItem

/**
 * The app's settings and the state its screens share: the backend's address and endpoints, the
 * token that requests carry, ad unit ids, the interstitial click counter and the loaded lists.
 */
object AppConfig {
    /** The backend's address, a setting (system property backend.url) that points at this machine. */
    var baseUrl: String = System.getProperty("backend.url", "http://localhost:8080/")

    fun endpoint(): String = "api/more_apps"
    const val latestEndpoint = "api/latest_videos"
    const val popularEndpoint = "api/popular_videos"
    const val searchEndpoint = "api/search_videos"
    fun listEndpoint(): String = "api/wallpapers"
    const val fetchTextEndpoint = "api/texts"
    const val statusUrl = "api/video_status"
    const val reportUrl = "api/report"

    fun applicationId(): String = "com.calvolia.samrajya.dialoguestatus"
    const val categoryName = "Dialogue"
    const val reportCategoryCode = categoryName
    /** Folder under Download/ where videos are saved. */
    const val appFolderName = "DialogueStatus"

    /** The day's token, set by MainActivity and sent as secure_token_key. */
    var secureToken: String = ""
    private var nativeKey: String = ""

    fun setNativeKey(key: String) {
        nativeKey = key
    }

    const val admobBannerId = "ca-app-pub-0000000000000000/1000000001"
    const val admobInterstitialId = "ca-app-pub-0000000000000000/1000000002"
    const val admobNativeID = "ca-app-pub-0000000000000000/1000000003"
    fun admobAppOpenId(): String = "ca-app-pub-0000000000000000/1000000004"
    const val mopubAdUnitId = "mopub-ad-unit"
    const val unityGameId = "unity-game"
    const val isUnityTestMode = true
    const val unityBannerPlacementId = "banner"
    const val unityInterstitialPlacementId = "video"

    /** Clicks counted towards the next interstitial; an ad is tried when it reaches adFrequency. */
    var adCounter = 1
    const val adFrequency = 3

    /** The item last opened from a list, where that list scrolls back to. */
    var selectedPosition = 0

    val texts = ArrayList<TextItem>()
    private val wallpaperItems = ArrayList<WallpaperItem>()
    private val moreApps = ArrayList<HashMap<String, String>>()

    fun wallpapers(): ArrayList<WallpaperItem> = wallpaperItems

    /** The "more apps" entries: name, store_link and icon. */
    fun adList(): ArrayList<HashMap<String, String>> = moreApps

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
