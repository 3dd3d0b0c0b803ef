/*
 * Puts a loaded native ad into the wallpaper holder's TemplateView, first giving it a default
 * style built from an empty builder.
 */
package app.adapter

import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.gms.ads.nativead.NativeAd

internal class WallpaperAdListener(private val holder: WallpaperAdapter.WallpaperViewHolder) :
    NativeAd.OnNativeAdLoadedListener {

    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        val styles =
            NativeTemplateStyle.Builder().build()
        holder.templateView.setStyles(styles)
        holder.templateView.setNativeAd(nativeAd)
    }
}
