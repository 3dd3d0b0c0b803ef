/*
 * Builds ViewPager pages from a list of TextItem, one per item. Every page inflates text_row_pager
 * and shows one of two areas. The ad area is filled by a native ad request, whose result
 * TemplateAdLoader places in the page. The data area holds the item text. The inflated view is
 * returned as the page key, so isViewFromObject checks identity and destroyItem removes that view.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.calvolia.samrajya.dialoguestatus.R
import common.AppConfig
import data.TextItem

class TextPagerAdapter(private val context: Context, icon: ArrayList<TextItem>) : PagerAdapter() {
    private val items: ArrayList<TextItem>
    /**
     * The cast requires text_row_pager's root to be a RelativeLayout.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as RelativeLayout)
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * A new ad request is made whenever an ad page is created again after being destroyed.
     */
    override fun instantiateItem(container: View, position: Int): Any {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.text_row_pager, container as ViewGroup, false)

        val textview = view.findViewById<View>(R.id.textview) as TextView
        val layoutAdv: RelativeLayout = view.findViewById(R.id.layoutAdv)
        val layoutData: RelativeLayout = view.findViewById(R.id.layoutData)
        val templateView: TemplateView = view.findViewById(R.id.my_template)

        // Type 2 hides the text and requests an ad; any other type shows the text, so items typed
        // [2, 1, 1] start with an ad page.
        if(items[position].type == 2) {
            layoutAdv.visibility = View.VISIBLE
            layoutData.visibility = View.GONE

            val adLoader = AdLoader.Builder(context, AppConfig.admobNativeID)
                .forNativeAd(TemplateAdLoader(templateView))
                .build()
            adLoader.loadAd(AdRequest.Builder().build())
        } else {
            layoutAdv.visibility = View.GONE
            layoutData.visibility = View.VISIBLE

            textview.text = items[position].text
        }

        (container as ViewPager).addView(view)
        return view
    }

    init {
        items = icon
    }
}
