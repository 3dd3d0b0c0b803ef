// Stand-in for the Unity Ads SDK's UnityAds: there are no ads here; with no ad server to reach,
// initialisation fails and showing finishes with ERROR, both reported later on the main thread.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class UnityAds {
    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR, INTERNAL_ERROR
    }

    private static final Set<IUnityAdsListener> LISTENERS = new CopyOnWriteArraySet<>();

    private UnityAds() {
    }

    /**
     * The arguments are ignored and initialisation always fails here, whereas the Unity Ads SDK
     * checks the game id and reports ready placements through onUnityAdsReady.
     */
    public static void initialize(Activity activity, String gameId, boolean testMode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsListener listener : LISTENERS) {
                    listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED,
                            "Unity Ads could not be initialized: there is no ad server to reach.");
                }
            }
        });
    }

    public static void addListener(IUnityAdsListener listener) {
        if (listener != null) {
            LISTENERS.add(listener);
        }
    }

    public static void removeListener(IUnityAdsListener listener) {
        if (listener != null) {
            LISTENERS.remove(listener);
        }
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsListener listener : LISTENERS) {
                    listener.onUnityAdsFinish(placementId, FinishState.ERROR);
                }
            }
        });
    }
}
