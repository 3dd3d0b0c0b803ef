// Stand-in for the AdMob SDK's AdView: there are no ads here; a banner view that never fills.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
