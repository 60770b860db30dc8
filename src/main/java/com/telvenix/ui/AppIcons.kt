/*
 * Supplies every icon the UI uses as an ImageVector. Most are taken directly from the Material
 * icons set, and the rest are drawn here on the 24×24 grid through the private shape builder and
 * its circle, rect and fan path helpers. Each drawn icon is built once, when the AppIcons object
 * is first initialised. shape puts all of an icon's sub-paths into a single materialPath, so one
 * fill rule covers them all. With holes set, even-odd filling turns an inner contour into a
 * cutout; otherwise overlapping sub-paths simply merge.
 */
package com.telvenix.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder

/** Иконки приложения: из material-icons-core, где там есть такая; иначе — простая фигура. */
object AppIcons {
    val home: ImageVector = Icons.Filled.Home
    val list: ImageVector = Icons.AutoMirrored.Filled.List
    val bag: ImageVector = Icons.Filled.ShoppingCart
    val user: ImageVector = Icons.Filled.Person
    val lock: ImageVector = Icons.Filled.Lock
    val star: ImageVector = Icons.Filled.Star
    val phone: ImageVector = Icons.Filled.Phone
    val back: ImageVector = Icons.AutoMirrored.Filled.ArrowBack
    val chevron: ImageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight
    val warning: ImageVector = Icons.Filled.Warning
    val plus: ImageVector = Icons.Filled.Add
    val hand: ImageVector = Icons.Filled.ThumbUp
    val gear: ImageVector = Icons.Filled.Settings
    val cross: ImageVector = Icons.Filled.Close
    val check: ImageVector = Icons.Filled.Check
    val bell: ImageVector = Icons.Filled.Notifications

    /**
     * Even-odd fill turns the radius-10 and radius-8 circles into a 2-unit ring. The L-shaped hand
     * lies inside both circles, so its points sit in three contours and are filled again, while
     * the rest of the inner disc sits in two and stays empty.
     */
    val clock = shape("clock", true) { circle(12f, 12f, 10f); circle(12f, 12f, 8f); moveTo(11f, 6f); horizontalLineTo(13f); verticalLineTo(11f); horizontalLineTo(17f); verticalLineTo(13f); horizontalLineTo(11f); close() }
    /**
     * A large radius-9 arc runs from (12,3) round to (21,12), and a radius-7 arc returns to
     * (12,3). The area between the two arcs is the crescent.
     */
    val moon = shape("moon") { moveTo(12f, 3f); arcTo(9f, 9f, 0f, true, false, 21f, 12f); arcTo(7f, 7f, 0f, false, true, 12f, 3f); close() }
    val hourglass = shape("hourglass") { moveTo(6f, 2f); horizontalLineTo(18f); verticalLineTo(4f); lineTo(13f, 12f); lineTo(18f, 20f); verticalLineTo(22f); horizontalLineTo(6f); verticalLineTo(20f); lineTo(11f, 12f); lineTo(6f, 4f); close() }
    /**
     * Four 6×6 squares plus a thin diagonal strip from the top-left to the bottom-right corner.
     * All contours wind the same way, so under the default nonzero fill the strip stays solid
     * where it crosses the squares rather than cutting them.
     */
    val appsOff = shape("appsOff") { rect(4f, 4f, 6f, 6f); rect(14f, 4f, 6f, 6f); rect(4f, 14f, 6f, 6f); rect(14f, 14f, 6f, 6f); moveTo(3f, 4.5f); lineTo(4.5f, 3f); lineTo(21f, 19.5f); lineTo(19.5f, 21f); close() }
    /**
     * The same diagonal strip as appsOff, here drawn over the Wi-Fi fan.
     */
    val wifiOff = shape("wifiOff") { fan(); moveTo(3f, 4.5f); lineTo(4.5f, 3f); lineTo(21f, 19.5f); lineTo(19.5f, 21f); close() }
    /**
     * Two closed polygons: the diamond of the board, and below it the band that forms the cap.
     */
    val school = shape("school") { moveTo(12f, 3f); lineTo(1f, 9f); lineTo(12f, 15f); lineTo(23f, 9f); close(); moveTo(5f, 12f); verticalLineTo(17f); lineTo(12f, 21f); lineTo(19f, 17f); verticalLineTo(12f); lineTo(12f, 16f); close() }
    val pause = shape("pause") { rect(6f, 5f, 4f, 14f); rect(14f, 5f, 4f, 14f) }
    /**
     * The two cubic curves mirror each other about x = 12 and meet at the point (12,22), which
     * rounds the bottom of the shield.
     */
    val shield = shape("shield") { moveTo(12f, 2f); lineTo(4f, 5f); verticalLineTo(11f); curveTo(4f, 16f, 7.5f, 20.7f, 12f, 22f); curveTo(16.5f, 20.7f, 20f, 16f, 20f, 11f); verticalLineTo(5f); close() }
    val crown = shape("crown") { moveTo(3f, 17f); lineTo(2f, 7f); lineTo(7f, 11f); lineTo(12f, 4f); lineTo(17f, 11f); lineTo(22f, 7f); lineTo(21f, 17f); close(); rect(3f, 19f, 18f, 2f) }
    /**
     * The radius-4 circle at (12,13) spans y 9 to 17, which lies inside the body's y 7 to 20.
     * Even-odd fill therefore cuts it out as the lens.
     */
    val camera = shape("camera", true) { moveTo(3f, 7f); horizontalLineTo(7f); lineTo(9f, 4f); horizontalLineTo(15f); lineTo(17f, 7f); horizontalLineTo(21f); verticalLineTo(20f); horizontalLineTo(3f); close(); circle(12f, 13f, 4f) }
    /**
     * The inner 14×12 rectangle leaves a 2-unit frame. The mountain polygon lies inside the inner
     * rectangle, so it is in three contours and is filled again.
     */
    val image = shape("image", true) { rect(3f, 4f, 18f, 16f); rect(5f, 6f, 14f, 12f); moveTo(6f, 17f); lineTo(10f, 12f); lineTo(13f, 16f); lineTo(15f, 14f); lineTo(18f, 17f); close() }
    /**
     * A ring with two 2-unit bars. Where the bars cross, a point lies inside four contours, so the
     * 2×2 square at the centre is left empty.
     */
    val globe = shape("globe", true) { circle(12f, 12f, 10f); circle(12f, 12f, 8f); rect(4f, 11f, 16f, 2f); rect(11f, 4f, 2f, 16f) }
    val devices = shape("devices") { rect(2f, 4f, 12f, 16f); rect(16f, 8f, 6f, 12f) }
    val chart = shape("chart") { rect(4f, 14f, 4f, 6f); rect(10f, 8f, 4f, 12f); rect(16f, 4f, 4f, 16f) }
    /**
     * The radius-1.5 circle at (17,7) becomes the tag's hole under even-odd fill.
     */
    val tag = shape("tag", true) { moveTo(2f, 12f); lineTo(12f, 2f); horizontalLineTo(22f); verticalLineTo(12f); lineTo(12f, 22f); close(); circle(17f, 7f, 1.5f) }
    val flame = shape("flame") { moveTo(12f, 2f); curveTo(13f, 6f, 18f, 8f, 18f, 14f); arcTo(6f, 6f, 0f, false, true, 6f, 14f); curveTo(6f, 11f, 8f, 9f, 9f, 7f); curveTo(9f, 9f, 10f, 10f, 11f, 10f); curveTo(11f, 7f, 10f, 5f, 12f, 2f); close() }
    /**
     * A dome built from a radius-6 arc between (6,12) and (18,12), with a 3-unit base bar below
     * and a small stub on top.
     */
    val alarm = shape("alarm") { moveTo(6f, 18f); verticalLineTo(12f); arcTo(6f, 6f, 0f, false, true, 18f, 12f); verticalLineTo(18f); close(); rect(4f, 19f, 16f, 3f); rect(11f, 2f, 2f, 3f) }

    // Те же иконки под именами с заглавной буквы (так их зовут часть экранов).
    @JvmField val Clock: ImageVector = clock
    @JvmField val Lock: ImageVector = lock
    @JvmField val Star: ImageVector = star
    @JvmField val Phone: ImageVector = phone
    /**
     * The fan on its own, the same shape that wifiOff draws under its strip.
     */
    @JvmField val Wifi: ImageVector = shape("wifi") { fan() }
    @JvmField val Ask: ImageVector = shape("ask") { moveTo(3f, 3f); horizontalLineTo(21f); verticalLineTo(16f); horizontalLineTo(8f); lineTo(3f, 21f); close() }
}

/** Сплошная фигура 24×24; с [holes] вложенные контуры вырезаются. */
private fun shape(name: String, holes: Boolean = false, path: PathBuilder.() -> Unit): ImageVector =
    materialIcon("AppIcons.$name") {
        // The fill type applies to every sub-path the builder lambda emits, because they all end
        // up in this one path.
        materialPath(pathFillType = if (holes) PathFillType.EvenOdd else PathFillType.NonZero, pathBuilder = path)
    }

/**
 * Draws two half-circle arcs, from the top point to the bottom and back, because an arc whose end
 * equals its start draws nothing under SVG arc rules. Both arcs sweep the same way, so the contour
 * winds one direction. Example: circle(12, 12, 10) runs (12,2) → (12,22) → (12,2).
 */
private fun PathBuilder.circle(cx: Float, cy: Float, r: Float) {
    moveTo(cx, cy - r)
    arcTo(r, r, 0f, true, true, cx, cy + r)
    arcTo(r, r, 0f, true, true, cx, cy - r)
    close()
}

/**
 * Traces (x,y) → (x+w,y) → (x+w,y+h) → (x,y+h) and then closes. For example, rect(6, 5, 4, 14)
 * gives a pause bar spanning x 6 to 10 and y 5 to 19.
 */
private fun PathBuilder.rect(x: Float, y: Float, w: Float, h: Float) {
    moveTo(x, y); horizontalLineTo(x + w); verticalLineTo(y + h); horizontalLineTo(x); close()
}

/** Веер Wi-Fi: сектор круга остриём вниз. */
private fun PathBuilder.fan() {
    // Starts at the tip (12,21), draws a straight edge up-left to (1,8.5), then a radius-16 arc
    // across to (23,8.5), and closes back to the tip.
    moveTo(12f, 21f); lineTo(1f, 8.5f)
    arcTo(16f, 16f, 0f, false, true, 23f, 8.5f)
    close()
}
