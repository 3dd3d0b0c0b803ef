// Stand-in for the Facebook Audience Network SDK's InterstitialAd: there are no ads here; only destroy()
// is used, and there is nothing to release.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    private final String placementId;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void destroy() {
        // Nothing was loaded, so nothing to release.
    }
}
