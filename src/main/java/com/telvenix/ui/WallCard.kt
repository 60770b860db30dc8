package com.telvenix.ui

/**
 * h is recomputed on each read, not stored: w = 230 gives h = 280.
 */
internal class WallCard(val x: Float, val y: Float, val w: Float, val angle: Float) {
    // Height follows the 460:560 card aspect ratio.
    val h: Float
        get() = w * 560f / 460f
}
