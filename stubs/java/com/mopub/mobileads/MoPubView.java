// Stand-in for the MoPub SDK's MoPubView: there are no ads here; an empty banner view whose loads
// never fill (nothing listens in the app, so nobody is told).
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private String adUnitId;
    private boolean loadRequested;

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd() {
        // No fill, and no listener to tell: just remember that a load was asked for.
        loadRequested = true;
    }

    /** Ends the banner: a load asked for is dropped (there is never a listener to silence). */
    public void destroy() {
        loadRequested = false;
    }
}
