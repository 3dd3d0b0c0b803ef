/*
 * Receives a loaded native ad and shows it in the TemplateView given at construction, applying a
 * default style built with no options before attaching the ad.
 */
package app.adapter

import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.nativead.NativeAd

internal class ImageAdLoader(private val templateView: TemplateView) :
    NativeAd.OnNativeAdLoadedListener {

    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        val styles =
            NativeTemplateStyle.Builder().build()
        templateView.setStyles(styles)
        templateView.setNativeAd(nativeAd)
    }
}
