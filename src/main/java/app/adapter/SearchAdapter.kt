/*
 * Shows search results as VideoItem cells in a RecyclerView, where items of type 2 become native
 * ad cells and all others titled image rows. The item type decides the view type, which selects
 * the layout in onCreateViewHolder and the branch in onBindViewHolder. An ad cell gets a new ad
 * request whose SearchAdListener fills the holder's TemplateView when it arrives. A row cell gets
 * its title and a Glide-loaded image, and a tap on the image is passed to SearchActivity.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.calvolia.samrajya.dialoguestatus.R
import com.calvolia.samrajya.dialoguestatus.activity.SearchActivity
import common.AppConfig
import common.VideoItem

class SearchAdapter(val context: Context, quotesDataList: ArrayList<VideoItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Refers to the same list passed to the constructor, not a copy, so later changes by the
     * caller show here once the adapter is notified.
     */
    private val quotes: ArrayList<VideoItem>

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // A new AdLoader is built and a request sent on every bind of an ad cell, including
            // rebinding after recycling.
            VIEW_TYPE_AD -> {
                val builder = AdLoader.Builder(context, AppConfig.admobNativeID)
                builder.forNativeAd(SearchAdListener(holder as SearchViewHolder))

                val adLoader = builder.build()

                adLoader.loadAd(AdRequest.Builder().build())
            }
            VIEW_TYPE_ROW -> {
                val searchViewHolder = holder as SearchViewHolder
                searchViewHolder.title.setText(quotes[position].title)
                Glide.with(context)
                    .load(quotes[position].image)
                    .into(searchViewHolder.image)

                // Only a SearchActivity context handles the tap, receiving the position captured
                // at bind time.
                searchViewHolder.image.setOnClickListener {
                    if (context is SearchActivity) {
                        context.onVideoItemClick(position)
                    }
                }
            }
            else -> {
                val searchViewHolder2 = holder as SearchViewHolder
                searchViewHolder2.title.setText(quotes[position].title)
                Glide.with(context)
                    .load(quotes[position].image)
                    .into(searchViewHolder2.image)
            }
        }
    }

    override fun getItemCount(): Int {
        return quotes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_AD) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.new_native_template, parent, false)
            return SearchViewHolder(view)
        } else if (viewType == VIEW_TYPE_ROW) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_latest, parent, false)
            return SearchViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_latest, parent, false)
            return SearchViewHolder(view)
        }
    }

    /**
     * Items typed [2, 1] give VIEW_TYPE_AD at position 0 and VIEW_TYPE_ROW at position 1.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            else -> {
                //Check the item type at that position
                val item = quotes[position]
                val view_type = item.type
                //Type 2 marks an ad slot
                if (view_type == 2) VIEW_TYPE_AD else VIEW_TYPE_ROW
            }
        }
    }

    companion object {
        private const val VIEW_TYPE_AD = 1
        private const val VIEW_TYPE_ROW = 0
    }

    /**
     * Shared by ad and row layouts, so the non-null casts require lblTitle, image and my_template
     * in both; a missing one throws while the holder is built.
     */
    inner class SearchViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.lblTitle) as TextView
        val image: ImageView = itemView.findViewById(R.id.image) as ImageView
        val templateView: TemplateView = view.findViewById<TemplateView>(R.id.my_template) as TemplateView
    }

    init {
        this.quotes = quotesDataList
    }
}
