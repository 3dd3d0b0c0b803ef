/*
 * Lists TextItem entries in a RecyclerView and mixes native ad rows in among them. Items with type
 * 2 become view type 1 and are inflated from new_native_text_tamplate; all others are view type 0
 * and use row_textstatus. Both layouts share TextViewHolder, which looks up textview and
 * my_template in either layout. Ad rows start a fresh AdLoader on each bind, and TextAdListener
 * fills the template. Text rows show the item's text; when the context is a TextActivity, a tap
 * passes the row's position to showAdThenOpen.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.calvolia.samrajya.dialoguestatus.R
import com.calvolia.samrajya.dialoguestatus.activity.TextActivity
import java.util.ArrayList
import common.AppConfig
import data.TextItem

/**
 * texts is held by reference and indexed by adapter position, so its order must match what the
 * RecyclerView was last told.
 */
class TextAdapter(val context: Context, private val texts: ArrayList<TextItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return texts.size
    }

    /**
     * Example: an item with type 2 gives view type 1, an ad row; an item with type 1 gives view
     * type 0, a text row.
     */
    override fun getItemViewType(position: Int): Int {
        if (texts[position].type == 2)
            return 1
        else
            return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            1 -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.new_native_text_tamplate, parent, false)
                return TextViewHolder(view)
            }
            0 -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_textstatus, parent, false)
                return TextViewHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_textstatus, parent, false)
                return TextViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {
                // The cast holds because onCreateViewHolder returns a TextViewHolder for every
                // view type.
                holder as TextViewHolder
                val builder = AdLoader.Builder(context, AppConfig.admobNativeID)
                // TextAdListener puts the loaded ad into this holder's template, using
                // AppConfig.admobNativeID; each bind of an ad row sets this up again.
                builder.forNativeAd(TextAdListener(holder)
                ).build().loadAd(
                    AdRequest.Builder().build()
                )
            }
            0 -> {
                holder as TextViewHolder
                holder.textView.text = texts[position].text
                // Each bind replaces the listener, so the listener carries the position from this
                // holder's latest bind.
                holder.textView.setOnClickListener {
                    if (context is TextActivity) {
                        (context).showAdThenOpen(position)
                    }
                }
            }
            else -> {
                holder as TextViewHolder
                holder.textView.text = texts[position].text
            }
        }
    }

    inner class TextViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.textview)
        val template: TemplateView = view.findViewById(R.id.my_template)
    }
}
