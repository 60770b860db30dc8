@file:JvmName("SettingsJsonKt")

package com.telvenix.remote

import com.telvenix.data.SchoolPlan
import org.json.JSONObject

/** Lê tolerante o que o celular de controle mandou (chaves ausentes ficam no padrão). */
fun ChildState.withSettings(o: JSONObject): ChildState {
    // Envelope vazio (sem nenhuma configuração): não mexe em nada, preserva o estado atual.
    if (o.length() == 0) return this
    // Each field falls back to its current value, so a partial payload changes only the keys it
    // carries. The bonus is not read here because bonusToday handles it. A present dayHours or
    // weekendDays value replaces the whole current one.
    return copy(
        // parsing tolerante (padrão seguro)
        school = SchoolPlan.fromJson(o.optJSONObject("school"), school),
        weekday = com.telvenix.remote.SettingsJson.plan(o.optJSONObject("weekday"), weekday),
        weekend = com.telvenix.remote.SettingsJson.plan(o.optJSONObject("weekend"), weekend),
        weekendDays = com.telvenix.remote.SettingsJson.days(o.optJSONArray("weekendDays"), weekendDays),
        customHours = o.optBoolean("customHours", customHours),
        dayHours = com.telvenix.remote.SettingsJson.dayHours(o.optJSONObject("dayHours"), dayHours),
        internetOff = o.optBoolean("internetOff", internetOff),
        cutInternetWhenRestricted = o.optBoolean("cutInternetWhenRestricted", cutInternetWhenRestricted),
        pausedUntil = o.optLong("pausedUntil", pausedUntil),
        lockOnTamper = o.optBoolean("lockOnTamper", lockOnTamper),
        blockedApps = com.telvenix.remote.SettingsJson.set(o.optJSONArray("blockedApps"), blockedApps),
        alwaysAllowed = com.telvenix.remote.SettingsJson.set(o.optJSONArray("alwaysAllowed"), alwaysAllowed),
        tamperResetAt = o.optLong("tamperResetAt", tamperResetAt),
    )
}
