/*
 * Holds line text, an optional delta string and a better flag.
 */
package com.telvenix.ui

class AvgLine(val text: String, val delta: String?, val better: Boolean)
