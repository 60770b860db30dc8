package com.telvenix.remote

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import com.telvenix.data.DayHistory
import com.telvenix.data.DayType
import com.telvenix.data.Prefs
import com.telvenix.data.SchoolPlan
import com.telvenix.data.UsageReport
import com.telvenix.logic.TrustedClock
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Телефон ребёнка ↔ панель (токен устройства): сопряжение по коду, отчёт, настройки
 * от родителя, события и диагностика (очередь Prefs.outbox), фото и аватар.
 * Все вызовы блокирующие, кроме sendEvent/sendDiag: их зовут из ресиверов.
 */
object ChildSync {

    /** The child's own photo on this phone. */
    fun photoFile(ctx: Context) = File(ctx.filesDir, "child-photo.jpg")

    /** Pairs with the parent's code (POST /device/pair); returns the child's name.
     *  404 = unknown code, 410 = expired code. */
    fun pair(ctx: Context, code: String): String {
        val p = Prefs(ctx)
        val r = Api.post("/device/pair", body = JSONObject().put("code", code.trim())
            .put("model", "${Build.MANUFACTURER} ${Build.MODEL}".trim()))
        // A phone paired before leaves its old device entry behind: it is removed by flushDisconnect.
        p.deviceToken?.let { p.disconnectToken = it }
        p.deviceToken = r.getString("token")
        // Version 0 makes the next sync take the parent's settings whole.
        p.settingsVersion = 0
        p.tasksRev = 0
        profile(ctx, p, r)
        runCatching { flushDisconnect(ctx) }
        return r.getString("name")
    }

    /** Tells the panel that the old device (its token in Prefs.disconnectToken) is gone. */
    fun flushDisconnect(ctx: Context) {
        val p = Prefs(ctx)
        val t = p.disconnectToken ?: return
        try {
            Api.delete("/device", t)
        } catch (e: ApiException) {
            // No connection: keep it for the next try; the panel refused: nothing left to remove.
            if (e.code == 0) throw e
        }
        p.disconnectToken = null
    }

    /** The child's own photo to the panel and this phone; null drops it (a PUT without a body, as the
     *  parent's phone drops a child's photo). */
    fun setPhoto(ctx: Context, jpeg: ByteArray?) {
        val p = Prefs(ctx)
        val r = Api.raw("PUT", "/device/photo", token(p), jpeg, "image/jpeg")
        if (jpeg == null) photoFile(ctx).delete() else photoFile(ctx).writeBytes(jpeg)
        p.childPhoto = jpeg != null
        p.childPhotoVersion = runCatching { JSONObject(String(r)).getInt("avatarVersion") }.getOrDefault(p.childPhotoVersion)
    }

    fun setAvatar(ctx: Context, id: String) {
        val p = Prefs(ctx)
        Api.put("/device/profile", token(p), JSONObject().put("avatar", id))
        p.childAvatar = id
    }

    /** Event for the parent's list (and push); queued, sent off the caller's thread. */
    fun sendEvent(ctx: Context, message: String, alarm: Boolean) =
        queue(ctx, "/device/events", JSONObject().put("text", message).put("alarm", alarm).put("at", TrustedClock.now()))

    fun sendDiag(ctx: Context, payload: JSONObject) = queue(ctx, "/device/diag", payload)

    /** Guards Prefs.outbox (held only to read or write it); [flushLock]: one sender at a time. */
    private val outboxLock = Any()
    private val flushLock = Any()

    private fun outbox(p: Prefs) = runCatching { JSONArray(p.outbox ?: "[]") }.getOrElse { JSONArray() }.objects()

    private fun queue(ctx: Context, path: String, body: JSONObject) {
        val p = Prefs(ctx)
        // Only the newest 50 wait while offline.
        synchronized(outboxLock) {
            p.outbox = JSONArray((outbox(p) + JSONObject().put("path", path).put("body", body)).takeLast(50)).toString()
        }
        Thread { runCatching { flushOutbox(ctx) } }.start()
    }

    /** Sends the queue oldest first; no connection or a server fault ends the pass. */
    fun flushOutbox(ctx: Context): Unit = synchronized(flushLock) {
        val p = Prefs(ctx)
        val t = p.deviceToken ?: return
        while (true) {
            val e = synchronized(outboxLock) { outbox(p).firstOrNull() } ?: return
            try {
                Api.post(e.getString("path"), t, e.getJSONObject("body"))
            } catch (x: ApiException) {
                if (x.code == 0 || x.code >= 500) return
            }
            synchronized(outboxLock) {
                val q = outbox(p)
                // Sent (or refused for good): off the queue, unless the queue dropped it meanwhile.
                if (q.firstOrNull()?.toString() == e.toString()) p.outbox = JSONArray(q.drop(1)).toString()
            }
        }
    }

    /** One exchange (blocking; GuardService's loop): queued events, local setting changes,
     *  the report, the parent's settings, the family data and the tasks pulse. */
    fun sync(ctx: Context) {
        val p = Prefs(ctx)
        val t = token(p)
        flushOutbox(ctx)
        if (p.settingsDirty) {
            val v = Api.put("/device/settings", t, SettingsJson.from(p, p.tamperResetAt)).optInt("version", p.settingsVersion)
            p.settingsDirty = false
            p.settingsVersion = v
        }
        val r = Api.post("/device/report", t, report(ctx, p))
        p.lastReportAt = TrustedClock.now()
        profile(ctx, p, r)
        val v = r.optInt("settingsVersion")
        if (v != p.settingsVersion && !p.settingsDirty) {
            r.optJSONObject("settings")?.let { apply(p, it) }
            p.settingsVersion = v
        }
        ChildTasks.sync(ctx, r.optInt("tasksRev"))
    }

    private fun token(p: Prefs) = p.deviceToken ?: throw ApiException(401, "not paired")

    /** Family data the child's phone shows: name, look, premium, photo. The parent's phone number is typed
     *  in parent mode on this phone and never sent to the panel, so the sync leaves it alone. */
    private fun profile(ctx: Context, p: Prefs, r: JSONObject) {
        r.optString("name").takeIf { it.isNotEmpty() }?.let { p.pairedChildName = it }
        if (r.has("gender")) p.childGender = r.optString("gender")
        if (r.has("avatar")) p.childAvatar = r.optString("avatar")
        if (r.has("character")) p.childCharacter = r.optString("character")
        if (r.has("colorIdx")) p.childSlot = r.optInt("colorIdx")
        p.familyPremium = r.optLong("premiumUntil") > TrustedClock.now()
        val ver = r.optInt("avatarVersion")
        if (ver == p.childPhotoVersion) return
        try {
            photoFile(ctx).writeBytes(Api.raw("GET", "/device/photo", p.deviceToken, null, ""))
            p.childPhoto = true
        } catch (e: ApiException) {
            // 404: no photo set; anything else is tried again at the next sync.
            if (e.code != 404) return
            photoFile(ctx).delete(); p.childPhoto = false
        }
        p.childPhotoVersion = ver
    }

    /** The parent's settings (SettingsJson) onto this phone; missing keys keep their values. */
    private fun apply(p: Prefs, o: JSONObject) {
        p.setPlan(DayType.WEEKDAY, SettingsJson.plan(o.optJSONObject("weekday"), p.plan(DayType.WEEKDAY)))
        p.setPlan(DayType.WEEKEND, SettingsJson.plan(o.optJSONObject("weekend"), p.plan(DayType.WEEKEND)))
        p.weekendDays = SettingsJson.days(o.optJSONArray("weekendDays"), p.weekendDays)
        p.customHours = o.optBoolean("customHours", p.customHours)
        p.dayHours = SettingsJson.dayHours(o.optJSONObject("dayHours"), p.dayHours)
        p.internetOff = o.optBoolean("internetOff", p.internetOff)
        p.cutInternetWhenRestricted = o.optBoolean("cutInternetWhenRestricted", p.cutInternetWhenRestricted)
        val paused = o.optLong("pausedUntil", p.pausedUntil)
        // A pause set from the parent's phone is the parent's pause.
        if (paused != p.pausedUntil) { p.pausedUntil = paused; p.parentPauseUntil = paused }
        p.lockOnTamper = o.optBoolean("lockOnTamper", p.lockOnTamper)
        p.blockedApps = SettingsJson.set(o.optJSONArray("blockedApps"), p.blockedApps)
        p.alwaysAllowed = SettingsJson.set(o.optJSONArray("alwaysAllowed"), p.alwaysAllowed)
        p.school = SchoolPlan.fromJson(o.optJSONObject("school"), p.school)
        SettingsJson.bonusToday(o)?.let { p.raiseBonusToday(it) }
        // The parent cleared the tamper log: the lock goes with it.
        val reset = o.optLong("tamperResetAt")
        if (reset > p.tamperResetAt) {
            p.tamperResetAt = reset; p.tamperLog = emptyList(); p.tamperLock = false; p.tamperLockReason = null
        }
    }

    /** What the parent's Child record shows (FamilyJson). */
    private fun report(ctx: Context, p: Prefs): JSONObject {
        val days = runCatching { DayHistory.days(ctx, p.school) }.getOrDefault(emptyList())
        val bat = ctx.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val pm = ctx.packageManager
        val apps = pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
            .filter { it.activityInfo.packageName != ctx.packageName }.distinctBy { it.activityInfo.packageName }
            .map { JSONObject().put("pkg", it.activityInfo.packageName).put("label", it.loadLabel(pm).toString()) }
        return JSONObject()
            .put("usedTodayMs", p.usedTodayMs).put("bonusTodayMin", p.bonusTodayMin)
            .put("usageToday", pairs(runCatching { UsageReport.today(ctx) }.getOrDefault(emptyList()).map { it.pkg to it.ms }))
            .put("week", JSONArray(days.map { it.totalMs }))
            .put("days", JSONArray(days.map { it.toJson() }))
            .put("installedApps", JSONArray(apps))
            .put("tamperLock", p.tamperLock).put("tamperLog", JSONArray(p.tamperLog))
            .put("battery", bat?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1)
            .put("charging", (bat?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0) != 0)
    }

    private fun pairs(l: List<Pair<String, Long>>) = JSONArray(l.map { JSONArray().put(it.first).put(it.second) })
}
