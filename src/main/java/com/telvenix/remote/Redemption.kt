/*
 * Holds one reward redemption or child request parsed from server JSON and turns it into localized
 * display text. A zero rewardId marks a request: kind "unlock" makes it an app request, and any
 * other kind makes it a time request. label picks its wording from these cases, and statusText
 * maps the status string, mentioning returned points only when price is positive.
 */
package com.telvenix.remote

import com.telvenix.logic.tr
import org.json.JSONException
import org.json.JSONObject

/**
 * Запись о списании награды или о заявке ребёнка (rewardId == 0).
 */
data class Redemption(
    val id: Long,
    val rewardId: Long,
    val title: String,
    val kind: String,
    val minutes: Int,
    val price: Int,
    val pkg: String,
    val status: String,
    val date: String,
    val at: Long,
    val decidedAt: Long
) {
    /**
     * optLong gives 0 when rewardId is absent, so a record without that field also counts as a
     * request.
     */
    val isRequest get() = rewardId == 0L
    /** Заявка на доступ к приложению. */
    val isAppRequest get() = isRequest && kind == "unlock"
    /** Заявка на время, а не на приложение. */
    val isTimeRequest get() = isRequest && !isAppRequest

    /**
     * A plain reward falls back to timeLabel(kind, minutes) only when its title is blank.
     */
    fun label(): String = when {
        isAppRequest -> tr(
            "Открыть «$title» на $minutes мин",
            "Open “$title” for $minutes min",
            "Abrir «$title» $minutes min")
        isTimeRequest -> tr("Ещё $minutes мин", "$minutes more min", "$minutes min más")
        else -> title.ifBlank { timeLabel(kind, minutes) }
    }

    /**
     * Any status not listed here, including an empty one, shows as done.
     */
    fun statusText(): String = when (status) {
        "pending" -> tr("ждёт решения", "waiting", "pendiente")
        "declined" -> if (price > 0)
            tr("отказ, баллы вернулись", "declined, points returned", "rechazado, puntos devueltos")
        else
            tr("отказ", "declined", "rechazado")
        "cancelled" -> if (price > 0)
            tr("отменено, баллы вернулись", "cancelled, points returned", "cancelado, puntos devueltos")
        else
            tr("отменено", "cancelled", "cancelado")
        "withdrawn" -> if (price > 0) tr("ты отменил(а), баллы вернулись", "you cancelled, points returned", "cancelaste, puntos devueltos")
                        else tr("ты отменил(а)", "you cancelled", "cancelaste")
        else -> tr("готово", "done", "listo")
    }

    companion object {
        /**
         * id, kind and status are required and throw JSONException when missing; every other field
         * defaults to 0 or an empty string.
         */
        @Throws(JSONException::class)
        fun parse(o: JSONObject) = Redemption(
            id = o.getLong("id"),
            rewardId = o.optLong("rewardId"),
            title = o.optString("title"),
            kind = o.getString("kind"),
            minutes = o.optInt("minutes"),
            price = o.optInt("price"),
            pkg = o.optString("pkg"),
            status = o.getString("status"),
            date = o.optString("date"),
            at = o.optLong("at"),
            decidedAt = o.optLong("decidedAt")
        )
    }
}
