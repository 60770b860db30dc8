/*
 * Immutable value holding a bid's task, points, status and at.
 */
package com.telvenix.remote

data class Bid(
    val id: Long,
    val taskId: Long,
    val points: Int,
    val status: String,
    val at: Long
)
