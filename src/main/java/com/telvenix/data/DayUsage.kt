package com.telvenix.data

import org.json.JSONArray
import org.json.JSONObject

/** Один день использования: дата, всего, топ приложений, школьные часы. One day of use, as reported to the parent. */
data class DayUsage(val date: String, val totalMs: Long, val apps: List<Pair<String, Long>>, val school: SchoolUsage?) {

    fun toJson(): JSONObject = JSONObject()
        .put("date", date)
        .put("totalMs", totalMs)
        .put("apps", appsJson(apps))
        .apply { school?.let { put("school", JSONObject().put("fromMin", it.fromMin).put("toMin", it.toMin).put("totalMs", it.totalMs).put("apps", appsJson(it.apps))) } }

    companion object {
        fun fromJson(o: JSONObject): DayUsage? {
            val date = o.optString("date").takeIf { it.isNotEmpty() } ?: return null
            val school = o.optJSONObject("school")?.let {
                SchoolUsage(it.optInt("fromMin"), it.optInt("toMin"), it.optLong("totalMs"), apps(it.optJSONArray("apps")))
            }
            return DayUsage(date, o.optLong("totalMs"), apps(o.optJSONArray("apps")), school)
        }

        private fun appsJson(apps: List<Pair<String, Long>>) =
            JSONArray(apps.map { JSONArray().put(it.first).put(it.second) })

        private fun apps(a: JSONArray?): List<Pair<String, Long>> =
            (0 until (a?.length() ?: 0)).mapNotNull { i -> a!!.optJSONArray(i)?.let { it.optString(0) to it.optLong(1) } }
    }
}
