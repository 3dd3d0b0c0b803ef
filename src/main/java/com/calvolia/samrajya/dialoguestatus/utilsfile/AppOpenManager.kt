/*
 * Shows an AdMob app-open ad each time the app as a whole comes to the foreground. Constructing
 * the manager registers it for every activity's lifecycle, which keeps track of the activity the
 * ad is shown on. It also registers for the process lifecycle, whose ON_START calls
 * showAdIfAvailable. At most one loaded ad is cached along with its load time. Showing an ad
 * clears it and loads the next one after dismissal, while a start with no usable ad begins a load
 * for a later start.
 */
package com.calvolia.samrajya.dialoguestatus.utilsfile

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

import common.AppConfig

import java.util.Date

class AppOpenManager(private val application: MyApplication) : LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private var appOpenAd: AppOpenAd? = null

    /**
     * The callback is created anew for each load.
     */
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    private var currentActivity: Activity? = null

    /**
     * Milliseconds since the epoch at which the cached ad arrived. isAdAvailable measures the ad's
     * age from this value.
     */
    private var loadTime: Long = 0

    init {
        application.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    private fun createAdRequest(): AdRequest = AdRequest.Builder().build()

    fun loadAd() {
        // At most one ad is held; loading is skipped while an unexpired one is cached.
        if (isAdAvailable()) return

        loadCallback =
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    loadTime = Date().time
                }

                // Failures are ignored. The next attempt comes at the next foreground start, or on
                // the next dismissal.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {}
            }
        val request = createAdRequest()
        AppOpenAd.load(
            application, AppConfig.admobAppOpenId(), request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback!!
        )
    }

    // An ad older than four hours has expired and counts as no ad.
    fun isAdAvailable(): Boolean = appOpenAd != null && Date().time - loadTime < 4 * 3600000L

    /**
     * The isShowingAd check prevents a second show while an ad is still on screen.
     */
    fun showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.")

            val fullScreenContentCallback: FullScreenContentCallback =
                object : FullScreenContentCallback() {
                    // Clearing the ad and the flag before loadAd lets that call fetch a fresh ad,
                    // because isAdAvailable is now false.
                    override fun onAdDismissedFullScreenContent() {
                        appOpenAd = null
                        isShowingAd = false
                        loadAd()
                    }

                    // An ad that could not be shown is dropped, so the next start loads a new one.
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        appOpenAd = null
                    }

                    override fun onAdShowedFullScreenContent() {
                        isShowingAd = true
                    }
                }

            appOpenAd!!.setFullScreenContentCallback(fullScreenContentCallback)
            // The ad is shown on the activity most recently started or resumed.
            appOpenAd!!.show(currentActivity)
        } else {
            Log.d(LOG_TAG, "Can not show ad.")
            loadAd()
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Destroying any activity clears the reference, whichever one was current. The next start
        // or resume sets it again.
        currentActivity = null
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    /**
     * This is the process-wide start, which fires when the app returns to the foreground, not once
     * per activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        showAdIfAvailable()
        Log.d(LOG_TAG, "onStart")
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    override fun onActivityStopped(activity: Activity) {}

    companion object {
        private const val LOG_TAG = "AppOpenManager"

        /**
         * This flag lives in the companion object, so every instance shares it.
         */
        private var isShowingAd = false
    }
}
