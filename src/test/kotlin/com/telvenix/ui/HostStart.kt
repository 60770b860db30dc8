package com.telvenix.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onAllNodesWithText
import com.telvenix.remote.PanelStandIn
import org.junit.After
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app started in its host (README): the panel stand-in runs and the app points at it through
 * filesDir/api_base, MainActivity (the launcher activity) starts, its first screen is written to
 * target/screenshots/start.png and its texts are printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HostStart {
    @get:Rule
    val rule = screenRule()

    @After
    fun stop() = PanelStandIn.stop()

    @Test
    fun firstScreen() {
        ChildPhone.fresh()
        PanelStandIn.pointApp(ChildPhone.app)
        val s = rule.launch("Whose phone is this?")
        // The launch splash plays over the first screen until it finishes.
        rule.waitUntil(15_000) { rule.onAllNodesWithText("Technologies").fetchSemanticsNodes().isEmpty() }
        rule.waitForIdle()
        s.onActivity { a ->
            val decor = a.window.decorView
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            val out = File(System.getProperty("screenshot.dir", "target/screenshots"), "start.png")
            out.parentFile.mkdirs()
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${out.absolutePath} ${bitmap.width}x${bitmap.height}")
            val colors = HashSet<Int>()
            for (y in 0 until bitmap.height step 4) for (x in 0 until bitmap.width step 4) colors += bitmap.getPixel(x, y)
            assertNotEquals("blank screenshot", 1, colors.size)
        }
        rule.onAllNodesWithText("", substring = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
            .forEach { println("text: $it") }
    }
}
