// Stand-in for the AdMob SDK's LoadAdError: there are no ads here; the error every load reports (no fill).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
