/*
 * Converts control settings to a JSON object and reads such objects back field by field. from
 * builds the object, with the private plan(DayPlan) and dayHoursJson filling the nested parts. The
 * readers plan, dayHours, days and set each take a nullable JSON value plus a default and return
 * the default when the value is null, so a partial payload can be merged over current values. The
 * bonus entry carries TrustedClock's current date, and bonusToday returns its minutes only while
 * that date is still today.
 */
package com.telvenix.remote

import com.telvenix.data.ControlSettings
import com.telvenix.data.DayHours
import com.telvenix.data.DayPlan
import com.telvenix.data.DayType
import com.telvenix.logic.TrustedClock
import java.time.DayOfWeek
import org.json.JSONArray
import org.json.JSONObject

/** Só a leitura/(de)serialização do JSON de configurações — sem estado. */
object SettingsJson {
    /**
     * Sets are written sorted, and weekend days as DayOfWeek numbers (Monday 1 to Sunday 7).
     */
    fun from(s: ControlSettings, tamperResetAt: Long): JSONObject =
        JSONObject()
            .put("weekday", plan(s.plan(DayType.WEEKDAY)))
            .put("weekend", plan(s.plan(DayType.WEEKEND)))
            .put("weekendDays", JSONArray(s.weekendDays.map { it.value }.sorted()))
            .put("customHours", s.customHours)
            .put("dayHours", dayHoursJson(s.dayHours))
            .put("internetOff", s.internetOff)
            .put("cutInternetWhenRestricted", s.cutInternetWhenRestricted)
            .put("pausedUntil", s.pausedUntil)
            .put("lockOnTamper", s.lockOnTamper)
            .put("blockedApps", JSONArray(s.blockedApps.sorted()))
            .put("alwaysAllowed", JSONArray(s.alwaysAllowed.sorted()))
            .put("school", s.school.toJson())
            .put(
                "bonus",
                JSONObject()
                    .put("date", TrustedClock.today().toString())
                    .put("min", s.bonusTodayMin),
            )
            .put("tamperResetAt", tamperResetAt)

    private fun plan(p: DayPlan): JSONObject =
        JSONObject()
            .put("limitEnabled", p.limitEnabled)
            .put("limitMin", p.limitMin)
            .put("scheduleEnabled", p.scheduleEnabled)
            .put("fromMin", p.fromMin)
            .put("toMin", p.toMin)

    /**
     * Each field falls back to def on its own, so {"limitMin":90} keeps def's other four values; a
     * null object returns def whole.
     */
    fun plan(o: JSONObject?, def: DayPlan): DayPlan =
        o?.let {
            DayPlan(
                limitEnabled = it.optBoolean("limitEnabled", def.limitEnabled),
                limitMin = it.optInt("limitMin", def.limitMin),
                scheduleEnabled = it.optBoolean("scheduleEnabled", def.scheduleEnabled),
                fromMin = it.optInt("fromMin", def.fromMin),
                toMin = it.optInt("toMin", def.toMin),
            )
        } ?: def

    fun dayHoursJson(m: Map<DayOfWeek, DayHours>): JSONObject {
        val o = JSONObject()
        // Keys are day numbers as strings, so SATURDAY becomes "6", which dayHours reads back.
        for ((d, dh) in m) o.put(
            "${d.value}",
            JSONObject().put("on", dh.on).put("fromMin", dh.fromMin).put("toMin", dh.toMin),
        )
        return o
    }

    /**
     * A present object replaces def entirely: days missing from it are dropped, not taken from
     * def. Within a day, missing fields become on, 480 (8:00) and 1260 (21:00).
     */
    fun dayHours(o: JSONObject?, def: Map<DayOfWeek, DayHours>): Map<DayOfWeek, DayHours> =
        o?.let { obj ->
            (1..7).mapNotNull { n ->
                obj.optJSONObject("$n")?.let {
                    DayOfWeek.of(n) to DayHours(
                        on = it.optBoolean("on", true),
                        fromMin = it.optInt("fromMin", 480),
                        toMin = it.optInt("toMin", 21 * 60),
                    )
                }
            }.toMap()
        } ?: def

    /**
     * Non-integer entries or numbers outside 1..7 throw inside runCatching and are skipped; an
     * empty array yields an empty set, not def.
     */
    fun days(a: JSONArray?, def: Set<DayOfWeek>): Set<DayOfWeek> =
        a?.let { arr ->
            (0 until arr.length()).mapNotNull { runCatching { DayOfWeek.of(arr.getInt(it)) }.getOrNull() }.toSet()
        } ?: def

    /**
     * Only a null array falls back to def; a present one replaces it.
     */
    fun set(a: JSONArray?, def: Set<String>): Set<String> =
        a?.strings()?.toSet() ?: def

    /** Lê o bônus (bonus.min) só se bonus.date for o dia atual; de outro dia dá null.
     *  from() escreve `bonus` como OBJETO com `date` e `min`. */
    fun bonusToday(o: JSONObject): Int? =
        o.optJSONObject("bonus")?.takeIf { it.optString("date") == TrustedClock.today().toString() }?.optInt("min")
}
