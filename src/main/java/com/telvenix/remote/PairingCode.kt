package com.telvenix.remote

/** A pairing code for a child, valid until [expiresAt]. */
data class PairingCode(val code: String, val childId: String, val expiresAt: Long)
