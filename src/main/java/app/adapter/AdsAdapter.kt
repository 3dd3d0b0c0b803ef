package app.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calvolia.samrajya.dialoguestatus.R
import java.util.ArrayList
import java.util.HashMap

class AdsAdapter(ctx: Context, vData: ArrayList<HashMap<String, String>>) :
    RecyclerView.Adapter<AdsAdapter.AdViewHolder>() {
    private val context: Context = ctx
    var viewData: ArrayList<HashMap<String, String>> = ArrayList()
        private set

    init {
        // The caller's list is kept by reference, not copied, so the caller's later edits to it
        // show up here.
        viewData = vData
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): AdViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_ads, parent, false)
        return AdViewHolder(view)
    }

    override fun onBindViewHolder(holder: AdViewHolder, i: Int) {
        Glide.with(context).load(viewData[i]["icon"]).into(holder.icon)
        holder.name.text = viewData[i]["name"]
    }

    override fun getItemCount(): Int {
        return viewData.size
    }

    inner class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.image)
        val name: TextView = itemView.findViewById(R.id.lblName)

        init {
            itemView.setOnClickListener {
                // position is read when the tap happens, not at bind time, so the link follows the
                // row's current slot.
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + viewData[position]["store_link"])
                    )
                )
            }
        }
    }

}
