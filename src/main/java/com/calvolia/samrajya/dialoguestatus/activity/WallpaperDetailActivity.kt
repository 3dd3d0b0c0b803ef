/*
 * Shows the wallpapers from AppConfig in a full-screen pager, starting at the index passed in the
 * "pos" extra, and lets the user save the current image as a JPEG or set it as the device
 * wallpaper. Both actions show a blocking progress dialog, load the image at currentPosition as a
 * bitmap through Glide, store it in pendingBitmap and then call the save or set method, which
 * dismisses the dialog. A banner strip at the bottom tries AdMob first, then Unity, then MoPub,
 * each step running only when the one before fails to load.
 */
package com.calvolia.samrajya.dialoguestatus.activity

import android.app.ProgressDialog
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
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

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import app.adapter.ImagePagerAdapter
import common.AppConfig
import data.WallpaperItem

class WallpaperDetailActivity : AppCompatActivity(), View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * An initialization listener that does nothing, so nothing waits for MoPub to finish starting.
     */
    private object NoOpSdkInitListener : SdkInitializationListener {
        override fun onInitializationFinished() {}
    }
    private fun getSdkInitListener(): SdkInitializationListener = NoOpSdkInitListener

    // Falls back to the MoPub banner when the Unity banner fails to load
    private fun loadUnityBanner() {
        // Emptying the strip removes the failed AdMob view, so only one banner is shown at a time.
        adLayout?.removeAllViews()
        // The banner is kept in a field so that onDestroy can destroy it.
        bannerView = BannerView(this, AppConfig.unityBannerPlacementId, UnityBannerSize(320, 50))
        bannerView!!.setListener(object : BannerView.IListener {
            override fun onBannerLoaded(bannerView: BannerView) { }

            override fun onBannerFailedToLoad(bannerView: BannerView, bannerErrorInfo: BannerErrorInfo) {
                loadMoPubBanner()
            }

            override fun onBannerClick(bannerView: BannerView) { }

            override fun onBannerLeftApplication(bannerView: BannerView) { }
        })
        bannerView?.load()
        adLayout?.addView(bannerView)
    }

    private fun loadMoPubBanner() {
        // Emptying the strip removes the failed Unity banner. No listener is set here, so a MoPub
        // failure ends the chain and the strip stays empty.
        adLayout?.removeAllViews()
        mopubView = MoPubView(this)
        mopubView!!.setAdUnitId(AppConfig.mopubAdUnitId)
        mopubView!!.loadAd()
        adLayout?.addView(mopubView)
    }

    /**
     * Compresses pendingBitmap to a JPEG at quality 100 in memory and writes the bytes to a new
     * file in a folder under the external storage root. It is called only from the download
     * callback, after that callback has stored the loaded bitmap.
     */
    fun saveWallpaperToFile() {
        val bos = ByteArrayOutputStream()
        this.pendingBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, bos)

        // mkdirs also creates any missing parent folders. Its result is not checked, so a failure
        // to create the folder surfaces as the failed-save toast below.
        val dir = File(Environment.getExternalStorageDirectory().path + "/Download/MahadevWallpaper")
        if (!dir.exists()) dir.mkdirs()
        val path = dir.absolutePath.toString()

        // The name is the prefix plus the current time in milliseconds. For example, a clock
        // reading of 123456789 gives GodWallpaper123456789.jpg. The regex strips spaces, and none
        // of these parts contain one.
        val fName = Regex(" ").replace("GodWallpaper" + System.currentTimeMillis() + ".jpg", "")

        val file = File(path, fName)
        // A failed write is told instead of the success toast; the dialog is dismissed either way.
        try {
            file.createNewFile()
            val fo = FileOutputStream(file)
            // The inner finally closes the stream even when the write throws. The exception then
            // reaches the outer catch.
            try {
                fo.write(bos.toByteArray())
            } finally {
                fo.close()
            }
            Toast.makeText(applicationContext, "Image saved successfully", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Toast.makeText(applicationContext, "Image could not be saved", Toast.LENGTH_LONG).show()
        }

        if(progressDialog?.isShowing!!){
            progressDialog?.dismiss()
        }
    }

    /**
     * Starts the MoPub and Unity SDKs, which the fallback banners load from. onCreate calls this
     * before loadAdMobBanner.
     */
    fun initAds() {

        MoPub.initializeSdk(
            this,
            SdkConfiguration.Builder(AppConfig.mopubAdUnitId).build(),
            getSdkInitListener()
        )

        UnityAds.initialize(this, AppConfig.unityGameId, AppConfig.isUnityTestMode)
    }

    // Falls back to the Unity banner when the AdMob banner fails to load
    fun loadAdMobBanner() {
        adLayout?.removeAllViews()
        // The AdMob view is only a local, so onDestroy does not destroy it as it does the two
        // fallback banners.
        val adView = AdView(this@WallpaperDetailActivity)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdUnitId(AppConfig.admobBannerId)
        adLayout?.addView(adView)
        adView.setAdListener(object : AdListener() {
            override fun onAdOpened() {}

            override fun onAdFailedToLoad(adError: LoadAdError) {
                loadUnityBanner()
            }

            override fun onAdClicked() {}
            override fun onAdLoaded() {}
            override fun onAdClosed() {}
        })
        adView.loadAd(AdRequest.Builder().build())
    }


    /**
     * Holds whichever banner is current. Each loader empties it before adding its own view.
     */
    private var  adLayout:  LinearLayout?=null
    private  lateinit var  context: Context
    private  var progressDialog: ProgressDialog?=null
    private var backLayout : RelativeLayout?=null
    private  var pager: ViewPager?=null
    private  var adapter: ImagePagerAdapter?=null
    private var downloadButton: FloatingActionButton?=null
    private var setButton: FloatingActionButton?=null
    private var  initialPosition : Int=0
    /**
     * Tracks the page on screen. Both buttons use it to index AppConfig.wallpapers().
     */
    private var  currentPosition : Int=0
    private var actionMenu: FloatingActionMenu?=null
    /**
     * The bitmap passed from a Glide callback to saveWallpaperToFile or setAsWallpaper. Each click
     * replaces it.
     */
    private var pendingBitmap: Bitmap? = null
    private var bannerView: BannerView? = null
    private var mopubView: MoPubView? = null
    fun setPendingBitmap(bitmap: Bitmap?) {this.pendingBitmap = bitmap}
    /**
     * Hands pendingBitmap to WallpaperManager. The dialog is dismissed on success and on an
     * IOException, each with its own toast.
     */
    fun setAsWallpaper() {
        val wallpaperManager = WallpaperManager.getInstance(getApplicationContext())
        try {
            wallpaperManager.setBitmap(pendingBitmap)
            progressDialog?.dismiss()
            Toast.makeText(context,"Wallpaper Set.",Toast.LENGTH_SHORT).show()
        } catch (e: IOException) {
            progressDialog?.dismiss()
            Toast.makeText(context,"Wallpaper could not be set.",Toast.LENGTH_SHORT).show()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_wallpaper_detail)
        // The activity itself serves as the context for the dialog, the toasts and Glide.
        this.context = this
        // Falls back to the first item when the extra is absent.
        initialPosition =intent.getIntExtra("pos",0)
        currentPosition = initialPosition
        pager=findViewById(R.id.pager)
        downloadButton=findViewById(R.id.lblDownload)
        setButton=findViewById(R.id.lblSet)
        backLayout=findViewById(R.id.layoutBack)
        adLayout = findViewById<LinearLayout>(R.id.layoutAdv)
        findViewById<RelativeLayout>(R.id.layoutHeader)
        actionMenu = findViewById(R.id.menu_red)
        // One dialog is built here and reused by both buttons.
        progressDialog=ProgressDialog(context)
        progressDialog?.setMessage("Please Wait..")
        // The dialog cannot be cancelled by the user. The save and set paths dismiss it once the
        // image has loaded, or when the load fails.
        progressDialog?.setCancelable(false)
        // Items are looked up again by index in onPageSelected and onClick. This relies on
        // AppConfig.wallpapers() returning the same order each time.
        val listData: java.util.ArrayList<WallpaperItem> = AppConfig.wallpapers()
        adapter= ImagePagerAdapter(this, listData)
        pager?.setAdapter(adapter)
        // The page listener is added only after the start page is set, so onPageSelected runs only
        // when the user moves to another page.
        pager?.setCurrentItem(initialPosition)
        downloadButton?.setOnClickListener(this)
        setButton?.setOnClickListener(this)
        backLayout?.setOnClickListener(this)
        pager?.addOnPageChangeListener(this)
        // The SDKs are started before the banner chain, whose later steps use them.
        initAds()
        loadAdMobBanner()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

    override fun onPageScrollStateChanged(state: Int) { }

    // Hides the action menu for items of type 2
    override fun onPageSelected(position: Int) {
        // This is the index the download and set buttons read.
        currentPosition=position
        val itemData = AppConfig.wallpapers().get(currentPosition)
        if (itemData.type == 2) {
            actionMenu?.visibility = View.GONE
        } else {
            actionMenu?.visibility = View.VISIBLE
        }

    }

    override fun onBackPressed() {
        // Ends this screen straight away.
        finish()
    }

    /**
     * Routes the download, set and back views by id. Any other id does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.lblDownload->
            {
                if(progressDialog!=null){
                    progressDialog?.show()
                }
                // Saving runs inside the callback, so the dialog stays up until the bitmap has
                // arrived or failed to load.
                Glide.with(context)
                    .asBitmap()
                    .load(AppConfig.wallpapers().get(currentPosition).image)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            setPendingBitmap(resource)
                            saveWallpaperToFile()
                        }

                        // A failed image load only closes the dialog. No file is written and no
                        // message is shown.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            progressDialog?.dismiss()
                        }
                    })
            }
            R.id.layoutBack->
            {
                onBackPressed()
            }

            // Mirrors the download path but ends in setAsWallpaper.
            R.id.lblSet->
            {
                if(progressDialog!=null){
                    progressDialog?.show()
                }
                Glide.with(context)
                    .asBitmap()
                    .load(AppConfig.wallpapers().get(currentPosition).image)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            setPendingBitmap(resource)
                            setAsWallpaper()
                        }

                        // A failed load closes the dialog without changing the wallpaper.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            progressDialog?.dismiss()
                        }
                    })
            }
        }
    }

    override fun onDestroy() {
        // The fallback ads are ended with the screen, so they no longer hold it or call back.
        bannerView?.destroy()
        mopubView?.destroy()
        super.onDestroy()
    }
}
