// Stand-in for the MoPub SDK's MoPubErrorCode: there are no ads here; the only error reported is NO_FILL.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
