package com.telvenix

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.telvenix.remote.PanelStandIn
import java.io.File
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The host's start (README): the panel stand-in runs, the app is pointed at it, the launcher activity
 * starts; the first screen goes to target/screenshots/start.png and its texts to the output.
 * Run with `mvn -B test -Dtest=StartApp` (not part of the default test run).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test fun start() {
        val app = ApplicationProvider.getApplicationContext<App>()
        PanelStandIn.pointApp(app)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        ActivityScenario.launch<android.app.Activity>(launch).use { scenario ->
            // The launch splash plays, then the first screen composes.
            repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) }
            scenario.onActivity { activity ->
                val root = activity.window.decorView
                val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(shot))
                val file = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
                file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
                val texts = composeRoot(root)!!.semanticsOwner.getAllSemanticsNodes(true)
                    .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
                println("Screenshot: ${file.absolutePath}")
                texts.forEach { println("  $it") }
                assertTrue(texts.isNotEmpty())
            }
        }
    }

    private fun composeRoot(v: View): ViewRootForTest? = when (v) {
        is ViewRootForTest -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { composeRoot(v.getChildAt(it)) }
        else -> null
    }
}
