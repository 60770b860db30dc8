/*
 * One day's on flag and allowed window, in minutes from midnight.
 */
package com.telvenix.data

data class DayHours(val on: Boolean = true, val fromMin: Int = 480, val toMin: Int = 1260)
