/*
 * Holds the editable fields of a task, with defaults for a new one, and converts to and from other
 * forms: `of` copies an existing `TaskDef` into editable form, and `toJson` serialises the result
 * as a `JSONObject`.
 */
package com.telvenix.remote

import org.json.JSONArray
import org.json.JSONObject

/** Editable task fields, serialised with [toJson]. */
data class TaskInput(
    val kind: String = "duty",
    val title: String = "",
    val points: Int = 30,
    val repeat: String = "daily",
    val days: Set<Int> = setOf(1, 2, 3, 4, 5),
    val dueMin: Int? = 18 * 60,
    val photo: Boolean = false,
    val lateHalf: Boolean = true,
    val penalty: Int = 0,
    val offerUntil: Long = 0,
    val takeHours: Int = 24,
    val reusable: Boolean = false,
) {
    /**
     * The title is trimmed and the days are sorted, so a set of {5, 1} becomes [1,5]. A null
     * `dueMin` is written as `JSONObject.NULL`, which keeps the key present with a null value.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("kind", kind)
        .put("title", title.trim())
        .put("points", points)
        .put("repeat", repeat)
        .put("days", JSONArray(days.sorted()))
        .put("dueMin", dueMin ?: JSONObject.NULL)
        .put("photo", photo)
        .put("lateHalf", lateHalf)
        .put("penalty", penalty)
        .put("offerUntil", offerUntil)
        .put("takeHours", takeHours)
        .put("reusable", reusable)

    companion object {
        // This drops `id`, `onceDate` and `onBoard`. An empty `days` list falls back to 1–5, so a
        // "daily" task stored with [] reopens with those five days preselected.
        fun of(t: TaskDef) = TaskInput(
            kind = t.kind, title = t.title, points = t.points, repeat = t.repeat,
            days = t.days.toSet().ifEmpty { setOf(1, 2, 3, 4, 5) },
            dueMin = t.dueMin, photo = t.photo, lateHalf = t.lateHalf, penalty = t.penalty,
            offerUntil = t.offerUntil, takeHours = t.takeHours, reusable = t.reusable,
        )
    }
}
