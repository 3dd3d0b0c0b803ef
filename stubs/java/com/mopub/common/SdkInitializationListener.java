// Stand-in for the MoPub SDK's SdkInitializationListener: there are no ads here; told when initialisation is done.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
