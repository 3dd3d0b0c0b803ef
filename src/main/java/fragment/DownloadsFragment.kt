/*
 * Lists the files in the app's download folder as a two-column grid and opens the tapped one for
 * playback. onCreateView binds the adapter to the videos list once. Each onResume then refills
 * that same list from disk in place and notifies the adapter. onImageClick is called back by the
 * adapter with a position into that list.
 */
package fragment

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.QuotesAdapter
import com.calvolia.samrajya.dialoguestatus.R
import com.calvolia.samrajya.dialoguestatus.activity.VideoViewActivity
import common.AppConfig
import model.QuoteItem
import java.io.File

/**
 * The videos DetailActivity saved under Download/<app folder>, newest first; a tap plays one in
 * VideoViewActivity. The list is read again on every resume, so a deleted video disappears.
 */
class DownloadsFragment : Fragment() {
    private val videos = ArrayList<QuoteItem>()
    private var recyclerView: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout's root view is itself the RecyclerView, so the cast fails if the layout is
        // ever wrapped in another view.
        val list = inflater.inflate(R.layout.fragment_download, container, false) as RecyclerView
        list.layoutManager = GridLayoutManager(requireContext(), 2)
        list.adapter = QuotesAdapter(requireContext(), videos, this)
        recyclerView = list
        return list
    }

    override fun onResume() {
        super.onResume()
        videos.clear()
        // listFiles returns null when the folder does not exist or cannot be read; the list then
        // stays empty instead of throwing.
        val folder = File(Environment.getExternalStorageDirectory().path + "/Download/" + AppConfig.appFolderName)
        // Subfolders are skipped, and only plain files become items.
        folder.listFiles()?.filter { it.isFile }?.sortedByDescending { it.lastModified() }?.forEach {
            val item = QuoteItem()
            item.title = it.name
            item.image = it.path
            // Every entry is type 1, so this list never holds the ad-slot type 2.
            item.type = 1
            videos.add(item)
        }
        // recyclerView is null only if onResume ran before onCreateView; the list is still rebuilt
        // in that case.
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * The file name goes out as "name" and the full path as "url".
     */
    fun onImageClick(position: Int) {
        val intent = Intent(requireContext(), VideoViewActivity::class.java)
        intent.putExtra("name", videos[position].title)
        intent.putExtra("url", videos[position].image)
        startActivity(intent)
    }
}
