/*
 * main hands StartRun to JUnitCore and reports failures through its output and exit code. In run,
 * the order matters: the server's URL is committed as "host" before SDKManager.init and before the
 * first activity is built. The activity variable then follows each activity the app starts, and
 * only the last one is printed and drawn.
 */
package com.dalvatia.start

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.dalvatia.App
import com.dalvatia.common.SDKManager
import com.dalvatia.ui.main.MainActivity
import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.ApiServer

/**
 * The README's start command: Robolectric plays the device. It starts the stand-in API server,
 * points the app at it through the host setting, launches the launcher activity (and each
 * activity the app then asks for), prints the texts on screen and writes a screenshot.
 */
object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        // Running through JUnitCore lets RobolectricTestRunner set up the Android environment,
        // which a direct call to run would not have.
        val result = JUnitCore.runClasses(StartRun::class.java)
        result.failures.forEach { println(it.trace) }
        // The exit code is 0 only when every test passed, otherwise 1.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRun {

    @Test
    fun run() {
        val server = ApiServer()
        val app = ApplicationProvider.getApplicationContext<App>()
        // commit is synchronous, so the host is stored before the next line runs.
        app.getSharedPreferences("test", Context.MODE_PRIVATE).edit().putString("host", server.start()).commit()
        SDKManager.init(app, true)
        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 5_000
        // The loop always runs the full five seconds, even if the screen settles sooner.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity removes the intent it returns, so each start is built once, and
            // the newest one becomes the activity reported below.
            shadowOf(app).nextStartedActivity?.let { intent ->
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(intent.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(cls, intent).setup().get()
            }
            Thread.sleep(50)
        }
        val root = activity.window.decorView
        println("Screen: ${activity.javaClass.simpleName}")
        texts(root).forEach { println("  $it") }
        // The decor view must have a laid-out, nonzero size here, because createBitmap throws on
        // zero width or height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The output folder comes from the start.out system property, or target when it is unset.
        val file = File(System.getProperty("start.out", "target"), "start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
        server.stop()
    }

    /**
     * A Compose host is read through its semantics tree; other views give TextView text or recurse
     * into their children. Blank strings are dropped at every level.
     */
    private fun texts(view: View): List<String> = when {
        view is ViewRootForTest -> texts(view.semanticsOwner.unmergedRootSemanticsNode)
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    } .filter { it.isNotBlank() }

    /**
     * A node's own text entries come before its children's, depth first.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { texts(it) }
}
