// Stand-in for the Unity Ads SDK's BannerErrorInfo: there are no ads here; why a banner failed to load.
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public final String errorMessage;
    public final BannerErrorCode errorCode;

    public BannerErrorInfo(String errorMessage, BannerErrorCode errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "BannerErrorInfo{errorCode=" + errorCode + ", errorMessage=" + errorMessage + "}";
    }
}
