/*
 * Lists QuoteItem entries in a RecyclerView and mixes native ad rows in among them. An item whose
 * type is 2 becomes view type 1 and is inflated from new_native_template; any other item is view
 * type 0 and uses row_latest. Both layouts go into the same QuoteViewHolder, which looks up
 * lblTitle, image and my_template in either layout. Ad rows start an AdLoader on each bind, and
 * QuotesAdListener fills the template later. Quote rows get a title and a Glide image, and image
 * taps go to the host fragment.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.calvolia.samrajya.dialoguestatus.R
import common.AppConfig
import fragment.DownloadsFragment
import java.util.ArrayList
import model.QuoteItem

/**
 * fragment is used only to route image taps. quotes is held by reference and read by position on
 * each call.
 */
class QuotesAdapter(
    private val context: Context,
    private val quotes: ArrayList<QuoteItem>,
    val fragment: Fragment
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return quotes.size
    }

    /**
     * Example: an item with type 2 maps to 1, an ad row; an item with type 0 or 5 maps to 0, a
     * quote row.
     */
    override fun getItemViewType(position: Int): Int {
        if (quotes[position].type == 2)
            return 1
        else
            return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            1 -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.new_native_template, parent, false)
                return QuoteViewHolder(view)
            }
            0 -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_latest, parent, false)
                return QuoteViewHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_latest, parent, false)
                return QuoteViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {
                // The cast holds because onCreateViewHolder returns a QuoteViewHolder for every
                // view type.
                holder as QuoteViewHolder
                val builder = AdLoader.Builder(context, AppConfig.admobNativeID)
                // QuotesAdListener fills this holder's template once an ad loads, using
                // AppConfig.admobNativeID; each bind of an ad row sets this up again.
                builder.forNativeAd(QuotesAdListener(holder)
                ).build().loadAd(
                    AdRequest.Builder().build()
                )
            }
            0 -> {
                holder as QuoteViewHolder
                // Each bind of a recycled holder sets its title, image and click listener again,
                // so nothing from the holder's previous item carries over.
                holder.title.text = quotes[position].title
                Glide.with(context).load(quotes[position].image).into(holder.image)
                // position is captured at bind time; only a DownloadsFragment host reacts to the
                // click, and any other fragment ignores it.
                holder.image.setOnClickListener {
                    if (fragment is DownloadsFragment) {
                        (fragment).onImageClick(position)
                    }
                }
            }
            else -> {
                holder as QuoteViewHolder
                holder.title.text = quotes[position].title
                Glide.with(context).load(quotes[position].image).into(holder.image)
            }
        }
    }

    inner class QuoteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.lblTitle)
        val image: ImageView = view.findViewById(R.id.image)
        /**
         * template is looked up in quote rows too, though only ad rows use it.
         */
        val template: TemplateView = view.findViewById(R.id.my_template)
    }
}
