// Stand-in for the AdMob SDK's MobileAds: there are no ads here; initialisation does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
        // Nothing to set up: this stand-in never serves ads.
    }
}
