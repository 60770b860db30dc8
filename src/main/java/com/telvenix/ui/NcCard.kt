/*
 * Three private card presets, each pairing height, overlap and bottom tilt with normal and pressed
 * banner drawables.
 */
package com.telvenix.ui

import com.telvenix.R

/** Card geometry with its normal and pressed banner drawables. */
private enum class NcCard(
    val h: Int,
    val overlap: Int,
    val bottomTilt: Float,
    val normal: Int,
    val pressed: Int,
) {
    BIG(720, 55, -5f, R.drawable.nc_01_banner_left, R.drawable.nc_01_banner_left_pressed),
    /**
     * RIGHT is the only card with a positive bottom tilt.
     */
    RIGHT(560, 73, 4.5f, R.drawable.nc_01_banner_right, R.drawable.nc_01_banner_right_pressed),
    LEFT(580, 31, -3f, R.drawable.nc_01_banner_compact, R.drawable.nc_01_banner_compact_pressed),
}
