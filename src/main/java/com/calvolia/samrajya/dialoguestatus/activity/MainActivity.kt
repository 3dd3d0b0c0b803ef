/*
 * Runs the full-screen splash that puts the day's token into AppConfig, checks runtime
 * permissions, then shows a StartApp ad and hands over to MainHomeActivity. The token comes from
 * the shared preferences when the stored date equals today's. Otherwise it comes from one read of
 * the Firebase "users" node, which also saves the token and date for later starts. Every path, a
 * failed read and any permission answer included, ends in showStartAppAd, and only that moves on
 * and finishes this screen.
 */
package com.calvolia.samrajya.dialoguestatus.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.MobileAds
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.calvolia.samrajya.dialoguestatus.R
import com.startapp.android.publish.adsCommon.Ad
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener
import java.text.SimpleDateFormat
import java.util.Date
import common.AppConfig
import common.SharedPrefsManager

class MainActivity : AppCompatActivity(){

    private lateinit var context: Context
    private var usersRef: DatabaseReference? = null
    private var database: FirebaseDatabase? = null
    private lateinit var permissions: Array<String>
    /**
     * Tag for the permission request, checked again in onRequestPermissionsResult, where a
     * parameter of the same name hides it, so this.requestCode must be used there.
     */
    private val requestCode = 111
    private lateinit var today: String

    /**
     * These getters read lateinit fields set in onCreate; calling getContext or getToday earlier
     * throws UninitializedPropertyAccessException.
     */
    fun getContext(): Context { return context }
    fun getPrefs(): SharedPrefsManager? { return prefs }
    fun getToday(): String { return today }

    private var prefs: SharedPrefsManager? = null
    private external fun stringFromJNI(): String

    companion object {
        /**
         * Runs once when the class is first loaded, so the native library is in place before
         * onCreate calls stringFromJNI.
         */
        init {
            System.loadLibrary("native-lib")
        }
    }

    /**
     * Reads the node once instead of listening, so later changes on the server do not call back
     * into this screen.
     */
    private fun fetchUserData() {
        usersRef?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The token is the snapshot value without its 7-character prefix and final character
                AppConfig.secureToken = dataSnapshot.value.toString().subSequence(7, dataSnapshot.value.toString().length - 1).toString()
                prefs?.putString(SharedPrefsManager.tokenKey(), dataSnapshot.value.toString().subSequence(7, dataSnapshot.value.toString().length - 1).toString())
                // Saving today's date beside the token lets onCreate skip this read on later
                // starts the same day.
                prefs?.putString(SharedPrefsManager.dateKey(), today)
                if (hasAllPermissions()) {
                    showStartAppAd()
                } else {
                    ActivityCompat.requestPermissions(this@MainActivity, permissions, requestCode)
                }
            }

            // A failed read is told and the start goes on without the day's token, as above.
            override fun onCancelled(databaseError: DatabaseError) {
                Toast.makeText(context, databaseError.message, Toast.LENGTH_LONG).show()
                if (hasAllPermissions()) {
                    showStartAppAd()
                } else {
                    ActivityCompat.requestPermissions(this@MainActivity, permissions, requestCode)
                }
            }
        })
    }

    /**
     * Returns false at the first permission not yet granted; only when all are granted is the
     * request dialog skipped.
     */
    private fun hasAllPermissions(): Boolean{
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun showStartAppAd() {
        // Waits 1500 ms, then asks StartApp for an ad; adHidden and adNotDisplayed both open
        // MainHomeActivity and finish this screen, so the app moves on whether or not an ad
        // appears.
        Handler().postDelayed(object : Runnable {
            override fun run() {

                StartAppAd(context).showAd(object : AdDisplayListener {
                    override fun adHidden(ad: Ad?) {

                        val intent = Intent(this@MainActivity, MainHomeActivity::class.java)
                        startActivity(intent)
                        this@MainActivity.finish()
                    }

                    override fun adNotDisplayed(ad: Ad?) {

                        val intent = Intent(this@MainActivity, MainHomeActivity::class.java)
                        startActivity(intent)
                        this@MainActivity.finish()
                    }

                    override fun adClicked(ad: Ad?) {

                    }

                    override fun adDisplayed(ad: Ad?) {

                    }
                })
            }
        }, 1500)
    }


    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        // It must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        this.context = this
        setContentView(R.layout.activity_main)

        AppConfig.setNativeKey(stringFromJNI())
        MobileAds.initialize(this)
        prefs = SharedPrefsManager.getInstance(context)
        prefs?.initialize()
        database = FirebaseDatabase.getInstance()
        usersRef = database?.getReference("users")
        permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.GET_TASKS)
        // Text at day precision, so a token saved earlier the same day compares equal in the check
        // below and one from any earlier day does not.
        today = SimpleDateFormat("dd/MM/yyyy").format(Date())
        // Reuse the stored token when it was already fetched today
        if (prefs?.getString(SharedPrefsManager.dateKey(), "01/01/2000")?.equals(today)!!) {
            AppConfig.secureToken = prefs!!.getString(SharedPrefsManager.tokenKey(), "tokan")!!
            if (hasAllPermissions()){
                showStartAppAd()
            }else{
                ActivityCompat.requestPermissions(this, permissions, requestCode)
            }
        }else{
            fetchUserData()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The ad path runs for this request whatever the grant results hold, so a denied
        // permission does not stop the start.
        if (requestCode == this.requestCode) {
            showStartAppAd()
        }
    }

    /**
     * Left empty without calling super, so back does nothing while the splash waits for the token
     * and the ad.
     */
    override fun onBackPressed() {


    }
}
