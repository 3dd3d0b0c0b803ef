package com.calvolia.samrajya.dialoguestatus.utilsfile

import android.app.Application
import android.content.Context

class MyApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        g2.a_2.k(this)
    }

    override fun onCreate() {
        g2.a_2.k(this)

        // The constructor registers its own callbacks, so no reference is kept.
        AppOpenManager(this)
        super.onCreate()
    }
}
