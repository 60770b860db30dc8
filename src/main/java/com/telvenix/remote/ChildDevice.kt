/*
 * Immutable value with a device's id, model and lastSeen.
 */
package com.telvenix.remote

data class ChildDevice(val id: String, val model: String, val lastSeen: Long)
