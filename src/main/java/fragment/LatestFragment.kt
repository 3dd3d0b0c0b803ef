/*
 * Loads one list of videos from the backend and shows it as a grid. The request is a POST carrying
 * the category name and the day's token. Each JSON entry becomes a VideoItem, and ad slots are
 * inserted into the same list the adapter reads. The list belongs to the fragment, so a recreated
 * view reuses items that are already loaded. Subclasses change only the endpoint. Taps come back
 * from the adapter by position and are passed to DetailActivity as extras.
 */
package fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.LatestAdapter
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.calvolia.samrajya.dialoguestatus.R
import com.calvolia.samrajya.dialoguestatus.activity.DetailActivity
import com.calvolia.samrajya.dialoguestatus.activity.WallpaperActivity
import com.calvolia.samrajya.dialoguestatus.utilsfile.JsonPostRequest
import common.AppConfig
import common.VideoItem
import org.json.JSONException
import org.json.JSONObject

/**
 * A two-column grid of the backend's latest videos of the category, with a full-width ad item
 * after every six; a tap opens DetailActivity. PopularFragment asks for the popular list instead.
 */
open class LatestFragment : Fragment() {
    private val videoList = ArrayList<VideoItem>()
    /**
     * Counts the videos added since the last ad slot. It is a field, not a local, so its value
     * carries over to the next response. With 13 entries, ads follow the 6th and the 12th, and the
     * counter is left at 1.
     */
    private var itemCounter = 0

    protected open val endpoint: String
        get() = AppConfig.latestEndpoint

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val recyclerView = inflater.inflate(R.layout.fragment_latest, container, false) as RecyclerView
        val manager = GridLayoutManager(requireContext(), 2)
        // The span lookup is taken from WallpaperActivity, so ad rows follow the same layout rule
        // as the wallpaper grid.
        manager.spanSizeLookup = WallpaperActivity.GridSpanLookup()
        recyclerView.layoutManager = manager
        recyclerView.adapter = LatestAdapter(requireContext(), videoList, this)
        // Only an empty list triggers a fetch. A failed or offline load leaves the list empty, so
        // it is retried the next time the view is created.
        if (videoList.isEmpty()) {
            loadVideos(recyclerView)
        }
        return recyclerView
    }

    private fun loadVideos(recyclerView: RecyclerView) {
        val context = requireContext()
        // When offline, no request is made and no message is shown, so the grid stays empty.
        if (!AppConfig.isNetworkAvailable(context)) return
        val params = HashMap<String, String?>()
        params["category_name"] = AppConfig.categoryName
        params["secure_token_key"] = AppConfig.secureToken
        // The URL is simply baseUrl followed by endpoint, so baseUrl must end with a slash.
        val request = JsonPostRequest(Request.Method.POST, AppConfig.baseUrl + endpoint, params,
            Response.Listener<JSONObject> { response ->
                try {
                    val jsonArray = response.getJSONArray("data")
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        val item = VideoItem()
                        // getString throws when a key is missing. The catch below then stops the
                        // loop, and the items added before that entry stay in the list.
                        item.videoId = jsonObject.getString("video_id")
                        item.title = jsonObject.getString("video_disp_name")
                        item.image = jsonObject.getString("video_thumbnail")
                        item.videoName = jsonObject.getString("video_name")
                        item.userView = jsonObject.getString("user_view")
                        item.userDownload = jsonObject.getString("user_download")
                        item.type = 1
                        videoList.add(item)
                        itemCounter++
                        if (itemCounter == 6) {
                            val adItem = VideoItem()
                            adItem.type = 2
                            videoList.add(adItem)
                            itemCounter = 0
                        }
                    }
                } catch (e: JSONException) {
                }
                // This is reached after success and after a JSON error alike, so a partly parsed
                // list is still shown.
                recyclerView.adapter?.notifyDataSetChanged()
            }, Response.ErrorListener { })
        // Caching is turned off, so every load asks the backend again.
        request.setShouldCache(false)
        Volley.newRequestQueue(context).add(request)
    }

    /**
     * position indexes videoList, which counts the ad slots too. videoName goes out as "VideoLink"
     * and title as "VideoName".
     */
    fun onVideoItemClick(position: Int) {
        val video = videoList[position]
        val intent = Intent(requireContext(), DetailActivity::class.java)
        intent.putExtra("VideoLink", video.videoName)
        intent.putExtra("VideoName", video.title)
        intent.putExtra("view", video.userView)
        intent.putExtra("download", video.userDownload)
        intent.putExtra("videoId", video.videoId)
        startActivity(intent)
    }
}
