/*
 * Installs MultiDex and starts the app-open ad manager when the application is created.
 */
package com.calvolia.samrajya.dialoguestatus.utilsfile

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex

class MyApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        MultiDex.install(this)

        // The manager is not stored. Its lifecycle registrations hold the reference.
        AppOpenManager(this)
        super.onCreate()
    }
}
