package com.calvolia.samrajya.dialoguestatus

import android.os.Looper
import backend.BackendServer
import common.AppConfig
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The stand-in backend on a free port of this machine, with the app's settings pointed at it. */
object TestBackend {
    const val TOKEN = "k7Hq2vZt9w"

    val server: BackendServer by lazy {
        BackendServer.start(0, File("stubs/backend/data.json")).also {
            System.setProperty("firebase.url", it.baseUrl() + "firebase/")
            AppConfig.baseUrl = it.baseUrl()
        }
    }

    /** Starts the backend and gives the app today's token, as MainActivity would. */
    fun start(token: String = TOKEN) {
        server.baseUrl()
        AppConfig.secureToken = token
    }
}

/** Runs the main looper until [condition] holds, for answers that arrive from other threads. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
}
