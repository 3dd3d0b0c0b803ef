/*
 * Runs the app end to end as one JUnit test on Robolectric, under a test runner or as a program
 * through main. The backend starts first because its address goes into the firebase.url property
 * and AppConfig.baseUrl, which the app reads later. MainActivity's permission request is answered
 * by hand, and the activity it starts next is built from that intent.
 */
package start

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import backend.BackendServer
import com.calvolia.samrajya.dialoguestatus.activity.MainActivity
import common.AppConfig
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The start: the host's part of running the app, with Robolectric as the device. It starts the
 * stand-in backend from stubs/ with its data file, launches MainActivity, grants the permissions it
 * asks for as a user would, lets the StartApp stand-in answer, then prints what MainHomeActivity
 * shows and saves a screenshot of it to target/home.png. Run: see README.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val backend = BackendServer.start(0, File("stubs/backend/data.json"))
        System.setProperty("firebase.url", backend.baseUrl() + "firebase/")
        AppConfig.baseUrl = backend.baseUrl()
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The request shows up either as a recorded permission request or as an activity started
        // for result, so both are watched.
        idleUntil { shadowOf(main).lastRequestedPermission != null || shadowOf(main).peekNextStartedActivityForResult() != null }
        val asked = shadowOf(main).lastRequestedPermission
        val (names, code) = if (asked != null) asked.requestedPermissions to asked.requestCode else
            shadowOf(main).nextStartedActivityForResult.let { it.intent.getStringArrayExtra(PERMISSION_NAMES)!! to it.requestCode }
        shadowOf(main.application).grantPermissions(*names)
        // Granting in the shadow alone tells the activity nothing, so the result callback is
        // called as the system would, with one PERMISSION_GRANTED per name.
        main.onRequestPermissionsResult(code, names, IntArray(names.size) { PackageManager.PERMISSION_GRANTED })
        idleUntil { main.isFinishing }

        // Intents without a component are skipped; the first explicit one names the next screen,
        // and first throws if none was started.
        val homeIntent = generateSequence { shadowOf(main).nextStartedActivity }.first { it.component != null }
        val home = Robolectric.buildActivity(Class.forName(homeIntent.component!!.className)
            .asSubclass(AppCompatActivity::class.java), homeIntent).setup().get()
        idleUntil { AppConfig.adList().isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        println("Token from the Firebase stand-in: ${AppConfig.secureToken}")
        println("${home.javaClass.simpleName} shows: " + texts(home.window.decorView).joinToString(" | "))
        println("More apps fetched: " + AppConfig.adList().joinToString { it["name"].toString() })
        ShadowDialog.getLatestDialog()?.let { dialog ->
            println("Dialog on top: " + texts(dialog.window!!.decorView).joinToString(" | "))
        }
        val root = home.window.decorView
        // Width and height are kept at least 1 because createBitmap rejects 0, which a view that
        // was never laid out would give.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/home.png")
        backend.stop()
    }

    /**
     * Walks the tree depth first; a view that is not VISIBLE drops its whole subtree, and blank
     * texts are left out.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Each round advances the main looper by 100 ms of simulated time, then sleeps 20 ms so worker
     * threads can post; after 20 s of real time it returns quietly even if the condition never
     * held.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    companion object {
        private const val PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"

        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
