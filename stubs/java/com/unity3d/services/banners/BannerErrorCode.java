// Stand-in for the Unity Ads SDK's BannerErrorCode: there are no ads here; banners fail with NO_FILL.
package com.unity3d.services.banners;

public enum BannerErrorCode {
    UNKNOWN, NATIVE_ERROR, WEBVIEW_ERROR, NO_FILL
}
