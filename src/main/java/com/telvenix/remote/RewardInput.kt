/*
 * Holds the editable fields of a reward, with defaults for a new one, and converts between a
 * stored Reward and the JSON object that is sent. The form is filled with of and serialized with
 * toJson.
 */
package com.telvenix.remote

import org.json.JSONArray
import org.json.JSONObject

/** Editable form of a [Reward]; `custom` rewards are sent with no minutes. */
data class RewardInput(
    val title: String = "",
    val kind: String = "minutes",
    val minutes: Int = 30,
    val price: Int = 50,
    val perDay: Int = 0,
    val perWeek: Int = 0,
    val cooldownMin: Int = 0,
    val stock: Int = -1,
    val days: Set<Int> = emptySet(),
    val paused: Boolean = false,
    val salePct: Int = 0,
    val saleUntil: Long = 0,
) {
    val custom get() = kind == "custom"

    /**
     * Trims the title and sorts the days ascending, so a set of {5, 1, 3} is written as [1, 3, 5].
     */
    fun toJson(): JSONObject = JSONObject()
        .put("title", title.trim())
        .put("kind", kind)
        .put("minutes", if (custom) 0 else minutes)
        .put("price", price)
        .put("perDay", perDay)
        .put("perWeek", perWeek)
        .put("cooldownMin", cooldownMin)
        .put("stock", stock)
        .put("days", JSONArray(days.sorted()))
        .put("paused", paused)
        .put("salePct", salePct)
        .put("saleUntil", saleUntil)

    companion object {
        // Minutes of zero or less become 30, so a custom reward stored with 0 minutes reopens with
        // 30. Duplicate days collapse into the set.
        fun of(r: Reward) = RewardInput(
            title = r.title,
            kind = r.kind,
            minutes = r.minutes.takeIf { it > 0 } ?: 30,
            price = r.price,
            perDay = r.perDay,
            perWeek = r.perWeek,
            cooldownMin = r.cooldownMin,
            stock = r.stock,
            days = r.days.toSet(),
            paused = r.paused,
            salePct = r.salePct,
            saleUntil = r.saleUntil,
        )
    }
}
