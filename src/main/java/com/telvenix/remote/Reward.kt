package com.telvenix.remote

import com.telvenix.logic.tr
import org.json.JSONObject

/**
 * A reward the child can buy, with its purchase rules and current takeability.
 */
data class Reward(
    val id: Long,
    val title: String,
    val kind: String,
    val minutes: Int,
    val price: Int,
    /** Current price; equals [price] unless discounted. */
    val priceNow: Int = price,
    val deal: Boolean = false,
    val salePct: Int = 0,
    val saleUntil: Long = 0,
    val perDay: Int = 0,
    val perWeek: Int = 0,
    /** Minutes to wait between purchases. 0 = no cooldown. */
    val cooldownMin: Int = 0,
    /** -1 = unlimited; otherwise how many are left. */
    val stock: Int = -1,
    /** Days of the week on which it can be bought; empty = every day. */
    val days: List<Int> = emptyList(),
    /** The parent turned the whole reward off. */
    val paused: Boolean = false,
    val boughtToday: Int = 0,
    val boughtWeek: Int = 0,
    /** Time the cooldown ends; 0 when unknown. */
    val nextAt: Long = 0,
    /** Why the child can't take it RIGHT NOW — "" = takeable. */
    val limit: String = "",
) {
    /** Every kind except custom is a time reward. */
    val isTime: Boolean get() = kind != CUSTOM

    /** Priced below base. */
    val discounted: Boolean get() = priceNow < price

    /** Short summary of limits/takeability rules. */
    fun rulesText(): String = buildList {
        if (perDay > 0) add(tr("$perDay в день", "$perDay a day", "$perDay al día"))
        if (perWeek > 0) add(tr("$perWeek в неделю", "$perWeek a week", "$perWeek a la semana"))
        if (cooldownMin > 0) add(tr("перерыв ${durationShort(cooldownMin)}", "${durationShort(cooldownMin)} gap", "pausa ${durationShort(cooldownMin)}"))
        // Stock -1 means unlimited, so a stock of 0 still shows as "0 left".
        if (stock >= 0) add(tr("осталось $stock", "$stock left", "quedan $stock"))
        // Days appear only as a strict subset, so 1 to 6 entries. An empty list or a full week
        // both mean every day and add nothing.
        if (days.isNotEmpty() && days.size < 7) add(days.joinToString(", ") { dayShort(it) })
    }.joinToString(" · ")

    /** Why it can't be taken right now, or null when it can. */
    fun limitText(): String? = when (limit) {
        "" -> null
        "out of stock" -> tr("закончилось", "sold out", "agotado")
        "paused" -> tr("на паузе", "paused", "en pausa")
        "not today" -> tr("сегодня нельзя", "not today", "hoy no")
        "day limit" -> tr("на сегодня всё", "done for today", "hoy ya no")
        "week limit" -> tr("на этой неделе всё", "done for this week", "esta semana ya no")
        "cooldown" -> if (nextAt > 0) tr("снова с ${clockAt(nextAt)}", "again at ${clockAt(nextAt)}", "otra vez a las ${clockAt(nextAt)}")
            else tr("чуть позже", "a bit later", "un poco más tarde")
        else -> tr("сейчас нельзя", "not now", "ahora no")
    }

    /**
     * A blank title falls back to a label built from kind and minutes.
     */
    fun label(): String = if (title.isNotBlank()) title else timeLabel(kind, minutes)

    /**
     * CUSTOM and any unrecognized kind get the parent-approval hint.
     */
    fun hint(): String = when (kind) {
        PAUSE -> tr("без лимита и часов", "no limit, no hours", "sin límite ni horario")
        MINUTES -> tr("к лимиту сегодня", "added to today's limit", "al límite de hoy")
        UNLOCK -> tr("открыть закрытое приложение", "open a blocked app", "abrir una app bloqueada")
        BEDTIME -> tr("сдвинуть время сна", "push bedtime later", "retrasar la hora de dormir")
        else -> tr("с одобрения родителя", "parent approves", "con aprobación de los padres")
    }

    companion object {
        /**
         * Kind strings are compared exactly against the parsed "kind" value, so they must match
         * the JSON spelling and case.
         */
        const val UNLOCK = "unlock"
        const val MINUTES = "minutes"
        const val PAUSE = "pause"
        const val BEDTIME = "bedtime"
        const val CUSTOM = "custom"

        val kinds: List<String> = listOf(MINUTES, PAUSE, UNLOCK, BEDTIME, CUSTOM)

        /**
         * Any kind not matched here gets the real-life title, though isTime still counts it as a
         * time reward.
         */
        fun kindTitle(kind: String): String = when (kind) {
            MINUTES -> tr("Минуты к лимиту", "Minutes to the limit", "Minutos al límite")
            PAUSE -> tr("Снять ограничения", "Lift limits", "Quitar límites")
            UNLOCK -> tr("Открыть приложение", "Open an app", "Abrir una app")
            BEDTIME -> tr("Отбой позже", "Later bedtime", "Dormir más tarde")
            else -> tr("Награда в жизни", "Real-life reward", "Premio en la vida real")
        }

        /**
         * id, kind and price are required, so getLong/getString/getInt throw JSONException when
         * any is missing. Every other field falls back to a default. A missing limit parses as "",
         * which means takeable, and a missing title as "", which makes label() build one.
         */
        fun parse(o: JSONObject): Reward {
            // Price is read first so a missing priceNow defaults to it, leaving discounted false.
            val price = o.getInt("price")
            return Reward(
                id = o.getLong("id"),
                title = o.optString("title"),
                kind = o.getString("kind"),
                minutes = o.optInt("minutes"),
                price = price,
                priceNow = o.optInt("priceNow", price),
                deal = o.optBoolean("deal"),
                salePct = o.optInt("salePct"),
                saleUntil = o.optLong("saleUntil"),
                perDay = o.optInt("perDay"),
                perWeek = o.optInt("perWeek"),
                cooldownMin = o.optInt("cooldownMin"),
                stock = o.optInt("stock", -1),
                days = o.optJSONArray("days")?.let { a -> (0 until a.length()).map { a.getInt(it) } } ?: emptyList(),
                paused = o.optBoolean("paused"),
                boughtToday = o.optInt("boughtToday"),
                boughtWeek = o.optInt("boughtWeek"),
                nextAt = o.optLong("nextAt"),
                limit = o.optString("limit"),
            )
        }
    }
}
