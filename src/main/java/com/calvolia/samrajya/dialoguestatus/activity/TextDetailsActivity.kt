/*
 * Shows one entry of the shared AppConfig.texts list per page, starting at the index passed in the
 * pos extra, and lets the user copy or share the text of the current page. onPageSelected keeps
 * position in step with the pager and hides the buttons on ad rows, and onClick reads
 * AppConfig.texts[position] for every action. The banner follows the same chain as the list
 * screen, AdMob then Unity then MoPub, driven by load-failure callbacks. The list is filled and
 * cleared by the list screen, so this screen depends on it staying filled while it is open.
 */
package com.calvolia.samrajya.dialoguestatus.activity

import app.adapter.TextPagerAdapter
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.calvolia.samrajya.dialoguestatus.R
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubView
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import common.AppConfig

class TextDetailsActivity : AppCompatActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {

    private lateinit var context: Context

    /**
     * Index of the page now shown in AppConfig.texts, ad rows included; every button reads the
     * text at this index.
     */
    private var position = 0
    private var initialPosition = 0

    private var mopubBanner: MoPubView? = null
    private var unityBanner: BannerView? = null

    private var adLayout: LinearLayout? = null
    private var buttonLayout: LinearLayout? = null

    private var pager: ViewPager? = null
    private var pagerAdapter: TextPagerAdapter? = null

    private var copyButton: ImageView? = null
    private var whatsappButton: ImageView? = null
    private var instaButton: ImageView? = null
    private var fbButton: ImageView? = null
    private var moreButton: ImageView? = null

    /**
     * Ready callback that does nothing. Unlike the list screen, no MoPub interstitial is loaded
     * here.
     */
    private object NoOpSdkInitListener : SdkInitializationListener {
        override fun onInitializationFinished() {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_details)

        context = this

        val intent = intent
        // 0 is used when the extra is absent.
        initialPosition = intent.getIntExtra("pos", 0)
        position = initialPosition

        copyButton = findViewById(R.id.btnCopy)
        whatsappButton = findViewById(R.id.btnWhatsapp)
        instaButton = findViewById(R.id.btnInsta)
        fbButton = findViewById(R.id.btnFb)
        moreButton = findViewById(R.id.btnMore)
        buttonLayout = findViewById(R.id.layoutButton)

        adLayout = findViewById(R.id.layoutAdv)

        pager = findViewById(R.id.pager)
        pagerAdapter = TextPagerAdapter(context, AppConfig.texts)

        pager?.adapter = pagerAdapter
        // The listener is added after the starting page is set, so onPageSelected runs only for
        // later page changes.
        pager?.currentItem = initialPosition
        pager?.addOnPageChangeListener(this)

        copyButton?.setOnClickListener(this)
        whatsappButton?.setOnClickListener(this)
        instaButton?.setOnClickListener(this)
        fbButton?.setOnClickListener(this)
        moreButton?.setOnClickListener(this)

        initSdks()
        loadAdMobBanner()
    }

    override fun onDestroy() {
        // The fallback ads are ended with the screen, so they no longer hold it or call back.
        unityBanner?.destroy()
        mopubBanner?.destroy()
        super.onDestroy()
    }

    /**
     * Finishes the screen through onBackPressed; the view argument is not read.
     */
    fun openSearch(view: View) {
        onBackPressed()
    }

    override fun onPageScrollStateChanged(pos: Int) {}

    override fun onPageScrolled(pos: Int, posOffset: Float, posOffsetPixels: Int) {}

    override fun onPageSelected(pos: Int) {
        // Kept in step with the pager so the buttons act on the page on screen.
        position = pos

        // Ad slots have no text to share, so the buttons are hidden.
        if (AppConfig.texts[position].type == 2) {
            buttonLayout?.visibility = View.GONE
        } else {
            buttonLayout?.visibility = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        finish()
    }

    private fun createSdkInitListener(): SdkInitializationListener {
        // Returns the shared no-op listener, so MoPub's ready event triggers nothing on this
        // screen.
        return com.calvolia.samrajya.dialoguestatus.activity.TextDetailsActivity.NoOpSdkInitListener
    }

    /**
     * Replaces the failed AdMob banner; if this one fails too, loadMoPubBanner takes over.
     */
    private fun loadUnityBanner() {
        adLayout?.removeAllViews()

        unityBanner = BannerView(this, AppConfig.unityBannerPlacementId, UnityBannerSize(320, 50))

        unityBanner!!.listener = object : BannerView.IListener {
            override fun onBannerLoaded(bannerView: BannerView) {}

            override fun onBannerFailedToLoad(bannerView: BannerView, errorInfo: BannerErrorInfo) {
                loadMoPubBanner()
            }

            override fun onBannerClick(bannerView: BannerView) {}

            override fun onBannerLeftApplication(bannerView: BannerView) {}
        }
        unityBanner?.load()

        adLayout?.addView(unityBanner)
    }

    /**
     * Last banner in the chain, with no failure handler of its own.
     */
    private fun loadMoPubBanner() {
        adLayout?.removeAllViews()

        mopubBanner = MoPubView(this)

        mopubBanner!!.adUnitId = AppConfig.mopubAdUnitId
        mopubBanner!!.loadAd()

        adLayout?.addView(mopubBanner)
    }
    fun initSdks() {
        // Initialize the MoPub SDK.
        val sdkConfiguration = SdkConfiguration.Builder(AppConfig.mopubAdUnitId).build()
        MoPub.initializeSdk(this, sdkConfiguration, createSdkInitListener())

        // Initialize the Unity SDK.
        UnityAds.initialize(this, AppConfig.unityGameId, AppConfig.isUnityTestMode)
    }

    fun loadAdMobBanner() {
        adLayout?.removeAllViews()
        // Built with context, which is this activity. It is added to the layout before loading,
        // and a failure moves on to the Unity banner.
        val adView = AdView(context)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdUnitId(AppConfig.admobBannerId)
        // Add the AdView to the view hierarchy.
        adLayout?.addView(adView)
        adView.setAdListener(object : AdListener() {
            override fun onAdClosed() {}

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Fall back to the Unity banner.
                loadUnityBanner()
            }

            override fun onAdClicked() {}

            override fun onAdLoaded() {}

            override fun onAdOpened() {}
        })

        // Create an ad request.
        val adRequest = AdRequest.Builder().build()

        // Start loading the ad.
        adView.loadAd(adRequest)
    }

    override fun onClick(view: View?) {
        // Each nested test compares the clicked id with one button and goes inward when it does
        // not match, and a null view fails every test and does nothing. Copy is the outermost
        // else, then WhatsApp, Instagram and Facebook in turn, and the innermost branch handles
        // More.
        val i = view?.id
        if (i == null || i != R.id.btnCopy) {
            if (i == null || i != R.id.btnWhatsapp) {
                if (i == null || i != R.id.btnInsta) {
                    if (i == null || i != R.id.btnFb) {
                        if (i != null && i == R.id.btnMore) {
                            // More sends plain text through the system chooser, so the user can
                            // pick any app that accepts it.
                            val i1 = Intent()
                            i1.action = Intent.ACTION_SEND
                            i1.type = "text/plain"
                            i1.putExtra(Intent.EXTRA_TEXT, AppConfig.texts[position].text)
                            startActivity(Intent.createChooser(i1, "Share Text"))
                        }
                    } else {
                        val i1 = Intent()
                        i1.action = Intent.ACTION_SEND
                        // setPackage limits the share to that one app. When the app is absent,
                        // startActivity throws ActivityNotFoundException, which is caught below
                        // and reported with a toast.
                        i1.setPackage("com.facebook.katana")
                        i1.putExtra(Intent.EXTRA_TEXT, AppConfig.texts[position].text)
                        i1.type = "text/plain"
                        i1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        try {
                            startActivity(i1)
                        } catch (e: ActivityNotFoundException) {
                            Toast.makeText(
                                applicationContext,"Facebook Not Installed",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                } else {
                    val i1 = Intent()
                    i1.action = Intent.ACTION_SEND
                    // Same single-app share as the Facebook branch, limited to Instagram.
                    i1.setPackage("com.instagram.android")
                    i1.putExtra(Intent.EXTRA_TEXT, AppConfig.texts[position].text)
                    i1.type = "text/plain"
                    i1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    try {
                        startActivity(i1)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(
                            applicationContext,"Instagram Not Installed",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } else {
                val i1 = Intent()
                i1.action = Intent.ACTION_SEND;
                // Same single-app share for WhatsApp; a missing app is reported with a toast
                // instead of ending the screen.
                i1.setPackage("com.whatsapp");
                i1.type = "text/plain"
                i1.putExtra(Intent.EXTRA_TEXT, AppConfig.texts[position].text)
                try {
                    startActivity(i1)
                } catch (ex: android.content.ActivityNotFoundException) {
                    Toast.makeText(applicationContext,"Whatsapp have not been installed.", Toast.LENGTH_SHORT)
                        .show();
                }
            }
        } else {
            // The text is put on the system clipboard under the label text. A null
            // ClipboardManager skips the copy, but the toast still shows.
            val clipboard = getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip =
                ClipData.newPlainText("text", AppConfig.texts[position].text)
            clipboard?.setPrimaryClip(clip)
            Toast.makeText(this, "Text Copied", Toast.LENGTH_SHORT).show()
        }
    }
}
