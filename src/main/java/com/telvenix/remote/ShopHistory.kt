package com.telvenix.remote

import org.json.JSONObject

/** Histórico da loja: totais da semana, gastos por dia, recompensas mais resgatadas e extrato. */
data class ShopHistory(
    /** Pontos gastos na semana. */
    val weekSpent: Int,
    /** Pontos gastos na semana anterior. */
    val lastWeekSpent: Int,
    val weekCount: Int,
    val weekMinutes: Int,
    /** Pontos gastos por dia: (data, pontos). */
    val byDay: List<Pair<String, Int>>,
    val top: List<TopReward>,
    /** Extrato individual. */
    val items: List<Redemption>,
) {
    /** Recompensa mais resgatada: rótulo legível + quantas vezes + total de pontos. */
    data class TopReward(val label: String, val count: Int, val points: Int)

    /**
     * Missing numbers read as 0. A byDay entry without a date makes getString throw, which aborts
     * the whole parse. A blank title falls back to timeLabel, not just a missing one.
     */
    companion object {
        /** Lê o histórico; listas ausentes ficam vazias. Sem `title`, o rótulo vem de `kind` + `minutes`. */
        fun parse(o: JSONObject): ShopHistory = ShopHistory(
            weekSpent = o.optInt("weekSpent"),
            lastWeekSpent = o.optInt("lastWeekSpent"),
            weekCount = o.optInt("weekCount"),
            weekMinutes = o.optInt("weekMinutes"),
            byDay = o.optJSONArray("byDay")?.objects()?.map { d -> d.getString("date") to d.optInt("points") } ?: emptyList(),
            top = o.optJSONArray("top")?.objects()?.map { t -> TopReward(
                label = t.optString("title").ifBlank { timeLabel(t.optString("kind"), t.optInt("minutes")) },
                count = t.optInt("count"), points = t.optInt("points"),
            ) } ?: emptyList(),
            items = o.optJSONArray("items")?.objects()?.map { Redemption.parse(it) } ?: emptyList(),
        )
    }
}
