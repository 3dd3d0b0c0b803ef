/*
 * Takes a loaded native ad and shows it in one QuotesAdapter row's TemplateView, after applying a
 * NativeTemplateStyle built with no settings.
 */
package app.adapter

import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.gms.ads.nativead.NativeAd

internal class QuotesAdListener(private val holder: QuotesAdapter.QuoteViewHolder) :
    NativeAd.OnNativeAdLoadedListener {

    override fun onNativeAdLoaded(ad: NativeAd) {
        val styles =
            NativeTemplateStyle.Builder()
                .build()
        holder.template.setStyles(styles)
        holder.template.setNativeAd(ad)
    }
}
