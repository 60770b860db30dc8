package com.telvenix.remote

/** A single family event for a child, with its time [at] and whether it is an [alarm]. */
data class FamilyEvent(val childId: String, val text: String, val at: Long, val alarm: Boolean)
