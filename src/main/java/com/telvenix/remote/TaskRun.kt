package com.telvenix.remote

/**
 * A task instance.
 */
data class TaskRun(
    val id: Long,
    val taskId: Long,
    val kind: String,
    val title: String,
    val date: String,
    val status: String,
    val points: Int,             // planned reward
    val awarded: Int,            // actually granted
    val deadline: Long,
    val hardDeadline: Long,
    val late: Boolean,
    val submittedAt: Long,
    val decidedAt: Long,
    val note: String,
    val hasPhoto: Boolean,
) {
    /** Still on the kid's hands: todo, taken or returned. */
    val open get() = status == "todo" || status == "taken" || status == "returned"
}
