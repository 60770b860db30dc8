package com.telvenix.remote

import com.telvenix.logic.formatClock
import com.telvenix.logic.tr

/** A task definition shown on the task board. */
data class TaskDef(
    val id: Long,
    val kind: String,                 // duty | offer
    val title: String,
    val points: Int,
    val repeat: String,               // daily | days | anything else is one-off
    val days: List<Int>,              // weekday numbers, used when repeat == "days"
    val onceDate: String?,
    val dueMin: Int?,
    val photo: Boolean,
    val lateHalf: Boolean,
    val penalty: Int,
    val offerUntil: Long,
    val takeHours: Int,
    val reusable: Boolean,
    val onBoard: Boolean,
) {
    /**
     * Any kind other than DUTY, not only OFFER, counts as not a duty.
     */
    val isDuty get() = kind == DUTY

    /** Human-readable schedule summary: repeat, due time and photo requirement. */
    fun scheduleText(): String = buildList {
        // Unknown repeat values fall through to the one-off label.
        add(
            when (repeat) {
                "daily" -> tr("каждый день", "every day", "cada día")
                "days" -> days.joinToString(", ") { dayShort(it) }
                else -> tr("разово", "one-off", "una vez")
            },
        )
        // The due time appears only when set; parts join as repeat · due time · photo.
        if (dueMin != null) {
            add(tr("до " + formatClock(dueMin), "by " + formatClock(dueMin), "antes de las " + formatClock(dueMin)))
        }
        if (photo) add(tr("фото", "photo", "foto"))
    }.joinToString(" · ")

    companion object {
        const val DUTY = "duty"
        const val OFFER = "offer"
    }
}
