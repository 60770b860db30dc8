package com.telvenix.data

import java.time.DayOfWeek
import java.time.LocalDateTime
import kotlin.text.Regex
import org.json.JSONArray
import org.json.JSONObject

/**
 * "Školní plán" — seznam aplikací pro školní dobu. Aktivace se může spínat podle
 * okamžiku (rozvrh - schedule) i podle místa (geofence - place), nebo obojím OR.
 */
data class SchoolPlan(
    val enabled: Boolean = false,
    val bySchedule: Boolean = true,
    val days: Set<DayOfWeek> = setOf(
        DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY,
        DayOfWeek.THURSDAY, DayOfWeek.FRIDAY,
    ),
    /** hodiny od–do v minutách od půlnoci; od > do = přechod přes půlnoc */
    val fromMin: Int = 8 * 60,
    val toMin: Int = 14 * 60,
    val byPlace: Boolean = false,
    val lat: Double? = null,
    val lon: Double? = null,
    val radiusM: Int = 200,
    /** školní seznam aplikací (package names) */
    val apps: Set<String> = emptySet(),
) {
    val hasPlace: Boolean get() = lat != null && lon != null

    /** Školní doba podle rozvrhu pro daný okamžik (čistá funkce, testovatelná). */
    fun inHours(now: LocalDateTime): Boolean {
        // Only the current day is checked, so after midnight an overnight window also needs the
        // next day listed.
        if (now.dayOfWeek !in days) return false
        val m = now.toLocalTime().toSecondOfDay() / 60
        // toMin is exclusive. A 22:00–06:00 window (1320, 360) counts 23:00 but not 06:00; equal
        // bounds never match.
        return if (fromMin <= toMin) m in fromMin until toMin
        else m >= fromMin || m < toMin   // přes půlnoc
    }

    /** Je školní plán právě aktivní? (rozvrh OR místo) */
    fun active(now: LocalDateTime, atSchool: Boolean): Boolean =
        enabled && ((bySchedule && inHours(now)) || (byPlace && hasPlace && atSchool))

    fun toJson(): JSONObject = JSONObject()
        .put("enabled", enabled)
        .put("bySchedule", bySchedule)
        .put("days", JSONArray(days.map { it.value }.sorted()))
        .put("fromMin", fromMin)
        .put("toMin", toMin)
        .put("byPlace", byPlace)
        .put("lat", lat ?: JSONObject.NULL)
        .put("lon", lon ?: JSONObject.NULL)
        .put("radiusM", radiusM)
        .put("apps", JSONArray(apps.sorted()))

    companion object {
        fun fromJson(o: JSONObject?, def: SchoolPlan = SchoolPlan()): SchoolPlan {
            o ?: return def
            // An empty days array stays empty instead of falling back. A lat or lon key holding
            // null clears the coordinate; an absent key keeps def's value.
            return SchoolPlan(
                enabled = o.optBoolean("enabled", def.enabled),
                bySchedule = o.optBoolean("bySchedule", def.bySchedule),
                days = o.optJSONArray("days")?.let { a ->
                    (0 until a.length()).mapNotNull { i ->
                        runCatching { DayOfWeek.of(a.getInt(i)) }.getOrNull() }.toSet()
                } ?: def.days,
                fromMin = o.optInt("fromMin", def.fromMin),
                toMin = o.optInt("toMin", def.toMin),
                byPlace = o.optBoolean("byPlace", def.byPlace),
                lat = if (o.has("lat")) o.optDouble("lat").takeIf { !it.isNaN() } else def.lat,
                lon = if (o.has("lon")) o.optDouble("lon").takeIf { !it.isNaN() } else def.lon,
                radiusM = o.optInt("radiusM", def.radiusM),
                apps = o.optJSONArray("apps")?.let { a ->
                    (0 until a.length()).map { a.getString(it) }.toSet()
                } ?: def.apps,
            )
        }

        /**
         * Vytáhne (lat, lon) z vloženého textu: „lat,lon" nebo odkaz obsahující parametr ll=
         * (tam se první číslo bere jako lon, druhé jako lat).
         */
        fun parsePlace(text: String): Pair<Double, Double>? {
            // Numbers need a decimal point, so "50,14" is not recognised.
            val num = """-?\d{1,3}\.\d+"""
            // This is tried before the plain pair, which would also match an ll= link but keep its
            // numbers in lon,lat order. %2C is a URL-encoded comma.
            val ll = Regex("""[?&]ll=($num)(?:,|%2C)($num)""").find(text)
            // Links put longitude first in ll=, so the groups are swapped: "?ll=14.42,50.08" gives
            // lat 50.08, lon 14.42.
            if (ll != null) return check(ll.groupValues[2].toDouble(), ll.groupValues[1].toDouble())
            val pair = Regex("""($num)\s*(?:,|%2C)\s*($num)""").find(text) ?: return null
            return check(pair.groupValues[1].toDouble(), pair.groupValues[2].toDouble())
        }

        private fun check(lat: Double, lon: Double): Pair<Double, Double>? =
            (lat to lon).takeIf { it.first in -90.0..90.0 && it.second in -180.0..180.0 }
    }
}
