/*
 * Persists the controller's settings and local state in one private SharedPreferences file, mostly
 * through delegated properties that read or write their key on every access, so nothing is cached
 * in memory and writes go out with apply. A per-day ledger of used milliseconds and bonus minutes
 * is reset lazily by rollDay whenever a reader or writer sees a TrustedClock date different from
 * the stored day key. Compound values are flattened: day plans into prefixed keys, day-of-week
 * sets into numeric strings, unlocked apps into "pkg=until" strings, the tamper log into
 * newline-joined text, and hours and the school plan into JSON. Which pause is running is found by
 * comparing pausedUntil with the parent and bought end times.
 */
package com.telvenix.data

import android.content.Context
import android.content.SharedPreferences
import com.telvenix.logic.TrustedClock
import com.telvenix.remote.SettingsJson
import java.time.DayOfWeek
import java.time.LocalDate
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import org.json.JSONObject

/**
 * SharedPreferences-backed store for the controller's settings and local state.
 */
class Prefs(context: Context) : ControlSettings {
    /**
     * The application context is used so the store does not keep a shorter-lived context alive.
     */
    private val sp: SharedPreferences =
        context.applicationContext.getSharedPreferences("controller", Context.MODE_PRIVATE)

    var pinHash: String? by string("pin_hash")
    var pinSalt: String? by string("pin_salt")

    // Brute-force lockout for the PIN.
    var pinFails: Int by int_("pin_fails", 0)
    var pinLockedUntil: Long by long_("pin_locked_until", 0L)

    override var internetOff: Boolean by bool("internet_off", false)
    /** Also cut the internet while restricted. */
    override var cutInternetWhenRestricted: Boolean by bool("cut_internet_when_restricted", true)
    /**
     * Shared end time of whichever pause is running; parentPauseUntil and boughtPauseUntil record
     * who set it, and parentPauseActive and pauseIsBought compare against them.
     */
    override var pausedUntil: Long by long_("paused_until", 0L)
    /** End of the parent's pause; equals [pausedUntil] while that pause is the active one. */
    var parentPauseUntil: Long by long_("parent_pause_until", 0L)
    var boughtPauseUntil: Long by long_("bought_pause_until", 0L)
    override var lockOnTamper: Boolean by bool("lock_on_tamper", true)
    override var tamperLock: Boolean by bool("tamper_lock", false)
    /** Why the tamper lock was set. */
    var tamperLockReason: String? by string("tamper_lock_reason")
    var lastAliveAt: Long by long_("last_alive_at", 0L)
    /** Until when the parent override window is open. */
    var parentActiveUntil: Long by long_("parent_active_until", 0L)

    var vpnEverStarted: Boolean by bool("vpn_ever_started", false)
    var permsEverReady: Boolean by bool("perms_ever_ready", false)
    var lostPermsKey: String? by string("lost_perms_key")
    var outbox: String? by string("outbox")
    var adbSeen: Boolean by bool("adb_seen", false)
    /** When another user was first seen (0 = not seen). */
    var otherUserSince: Long by long_("other_user_since", 0L)

    override var atSchool: Boolean by bool("at_school", false)

    // The per-day ledger.
    private var dayKey: String? by string("day_key")
    /**
     * Only read through usedTodayMs and only added to through addUsage, both after rollDay, so the
     * value belongs to the date in dayKey.
     */
    private var usedMs: Long by long_("used_ms", 0L)
    /**
     * Changed only by raiseBonusToday and addBonus and read by bonusTodayMin, each after rollDay.
     */
    private var bonusMin: Int by int_("bonus_min", 0)

    var parentToken: String? by string("parent_token")

    var demoMode: Boolean by bool("demo_mode", false)

    var deviceToken: String? by string("device_token")

    var disconnectToken: String? by string("disconnect_token")

    var pairedChildName: String? by string("paired_child_name")

    /** The last applied settings version. */
    var settingsVersion: Int by int_("settings_version", 0)
    /** Local changes that haven't reached the server yet. */
    var settingsDirty: Boolean by bool("settings_dirty", false)
    var tamperResetAt: Long by long_("tamper_reset_at", 0L)
    var lastReportAt: Long by long_("last_report_at", 0L)
    var familyPremium: Boolean by bool("family_premium", false)
    /** Extra themes are unlocked. */
    var themesUnlocked: Boolean by bool("themes_unlocked", false)
    var childGender: String? by string("child_gender")
    var childAvatar: String? by string("child_avatar")
    var childCharacter: String? by string("child_character")
    var childSlot: Int by int_("child_slot", 0)
    var childPhoto: Boolean by bool("child_photo", false)
    var childPhotoVersion: Int by int_("child_photo_version", 0)
    var parentPhone: String? by string("parent_phone")

    var tasksCache: String? by string("tasks_cache")
    var pendingSubmits: String? by string("pending_submits")
    var tasksRev: Int by int_("tasks_rev", 0)

    /** One day's plan; unset weekend keys fall back to the weekday plan. */
    override fun plan(type: DayType): DayPlan {
        // The type's prefix gives each day type its own set of keys.
        val p = type.prefix
        // For WEEKEND each missing key falls back one by one to the stored weekday value, so a
        // weekend that only stored a limit still inherits the weekday schedule; WEEKDAY falls back
        // to DayPlan defaults.
        val def = if (type == DayType.WEEKEND) plan(DayType.WEEKDAY) else DayPlan()
        return DayPlan(
            limitEnabled = sp.getBoolean(p + "limit_enabled", def.limitEnabled),
            limitMin = sp.getInt(p + "daily_limit_min", def.limitMin),
            scheduleEnabled = sp.getBoolean(p + "schedule_enabled", def.scheduleEnabled),
            fromMin = sp.getInt(p + "schedule_from_min", def.fromMin),
            toMin = sp.getInt(p + "schedule_to_min", def.toMin),
        )
    }

    override fun setPlan(type: DayType, plan: DayPlan) {
        val p = type.prefix
        // All five keys go through one editor, so they are applied together.
        sp.edit()
            .putBoolean(p + "limit_enabled", plan.limitEnabled)
            .putInt(p + "daily_limit_min", plan.limitMin)
            .putBoolean(p + "schedule_enabled", plan.scheduleEnabled)
            .putInt(p + "schedule_from_min", plan.fromMin)
            .putInt(p + "schedule_to_min", plan.toMin)
            .apply()
    }

    override var customHours: Boolean
        get() = sp.getBoolean("custom_hours", false)
        set(value) { sp.edit().putBoolean("custom_hours", value).apply() }

    override var dayHours: Map<DayOfWeek, DayHours>
        get() {
            val json = sp.getString("day_hours", null)
                ?.let { runCatching { JSONObject(it) }.getOrNull() }
            // A missing or unparsable blob reaches SettingsJson.dayHours as null, with an empty
            // map as the fallback argument.
            return SettingsJson.dayHours(json, emptyMap())
        }
        set(value) {
            sp.edit().putString("day_hours", SettingsJson.dayHoursJson(value).toString()).apply()
        }

    /**
     * An unset key gives Saturday and Sunday; stored entries that aren't integers are skipped, and
     * DayOfWeek.of throws for numbers outside 1 to 7.
     */
    override var weekendDays: Set<DayOfWeek>
        get() = sp.getStringSet("weekend_days", null)
            ?.mapNotNull { it.toIntOrNull()?.let(DayOfWeek::of) }?.toSet()
            ?: setOf(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY)
        set(value) {
            sp.edit().putStringSet("weekend_days", value.map { it.value.toString() }.toSet()).apply()
        }

    /**
     * Rolling first means that after a TrustedClock day change this reads 0 even before any new
     * usage.
     */
    override val usedTodayMs: Long get() { rollDay(); return usedMs }
    override val bonusTodayMin: Int get() { rollDay(); return bonusMin }

    fun addUsage(ms: Long) {
        rollDay()
        // Because rollDay ran first, usage reported after the date changes counts toward the new
        // day.
        usedMs += ms
    }

    /** An empty stored role reads as none; installs without a stored role but with a PIN read as "child". */
    var role: String?
        get() = sp.getString("role", null)
            ?.takeIf { it.isNotEmpty() }
            ?: (if (!sp.contains("role") && pinHash != null) "child" else null)
        set(value) { sp.edit().putString("role", value ?: "").apply() }

    /** The selected appearance, "dark" by default. */
    var theme: String
        get() = sp.getString("theme", null) ?: "dark"
        set(value) { sp.edit().putString("theme", value).apply() }

    /**
     * Both checks compare exact end times: with pausedUntil and parentPauseUntil both 1000 the
     * pause is the parent's, and if a bought pause then sets pausedUntil to 2000 this turns false.
     */
    val parentPauseActive: Boolean get() = isPaused && pausedUntil == parentPauseUntil
    val pauseIsBought: Boolean get() = isPaused && pausedUntil == boughtPauseUntil

    /** Ends the current pause, but only when it is the parent's one. */
    fun endParentPause() {
        if (!parentPauseActive) return
        // Clearing parentPauseUntil too keeps a later pause with the same end time from reading as
        // the parent's; boughtPauseUntil is left as it is.
        pausedUntil = 0; parentPauseUntil = 0
        // Flagged as a local change that hasn't reached the server yet.
        settingsDirty = true
    }
    /**
     * Only the last 20 entries survive a write; on read, blank lines are dropped and an entry
     * containing a newline comes back as several.
     */
    override var tamperLog: List<String>
        get() = sp.getString("tamper_log", null)?.split('\n')?.filter { it.isNotBlank() }.orEmpty()
        set(value) { sp.edit().putString("tamper_log", value.takeLast(20).joinToString("\n")).apply() }

    /**
     * The set SharedPreferences returns must not be modified, so the getter copies it; the
     * non-null default makes the !! hold when the key is unset.
     */
    override var blockedApps: Set<String>
        get() = sp.getStringSet("blocked_apps", emptySet())!!.toSet()
        set(value) { sp.edit().putStringSet("blocked_apps", value.toSet()).apply() }

    override var alwaysAllowed: Set<String>
        get() = sp.getStringSet("always_allowed", emptySet())!!.toSet()
        set(value) { sp.edit().putStringSet("always_allowed", value.toSet()).apply() }

    /** --- The school day: a single JSON blob. --- */
    override var school: SchoolPlan
        get() = SchoolPlan.fromJson(sp.getString("school", null)?.let { runCatching { JSONObject(it) }.getOrNull() })
        set(value) { sp.edit().putString("school", value.toJson().toString()).apply() }

    /** --- The parent override window. --- */
    fun isParentActive(): Boolean = TrustedClock.now() < parentActiveUntil

    /** Raises today's bonus to at least [min]; never lowers it. */
    fun raiseBonusToday(min: Int) {
        rollDay()
        // With today's bonus at 30, a call with 20 leaves 30 and a call with 45 sets 45.
        if (min > bonusMin) bonusMin = min
    }

    /** Adds to today's bonus (may be negative); never goes below zero. */
    override fun addBonus(min: Int) {
        rollDay()
        // With today's bonus at 10, adding -15 stores 0 rather than -5.
        bonusMin = (bonusMin + min).coerceAtLeast(0)
    }

    var appliedRewards: Set<String>
        get() = sp.getStringSet("applied_rewards", emptySet())!!.toSet()
        set(value) { sp.edit().putStringSet("applied_rewards", value).apply() }

    var revokedRewards: Set<String>
        get() = sp.getStringSet("revoked_rewards", emptySet())!!.toSet()
        set(value) { sp.edit().putStringSet("revoked_rewards", value).apply() }

    /** Today's evening bonus, kept separately from bonusMin. */
    fun addEveningBonus(min: Int) {
        val today = TrustedClock.today().toString()
        // The evening bonus carries its own date key instead of using rollDay: if evening_date is
        // yesterday with 20 stored, adding 15 today stores 15 under today's date.
        val cur = if (sp.getString("evening_date", null) == today) sp.getInt("evening_min", 0) else 0
        sp.edit().putString("evening_date", today).putInt("evening_min", (cur + min).coerceAtLeast(0)).apply()
    }

    /**
     * Only the date last written returns its minutes; any other date gives 0.
     */
    override fun eveningBonusMin(date: LocalDate): Int =
        if (sp.getString("evening_date", null) == date.toString()) sp.getInt("evening_min", 0) else 0

    /** pkg → until, stored as "pkg=until" strings. Expired entries are dropped in [unlockApp]. */
    private var unlocked: Map<String, Long>
        get() = sp.getStringSet("unlocked_apps", emptySet())!!
            .mapNotNull { entry ->
                val pkg = entry.substringBeforeLast('=')
                // Splits at the last '=', so the trailing part is the time; an entry with no '='
                // becomes its whole text as pkg with until 0, and an empty package name is
                // skipped.
                if (pkg.isEmpty()) null else pkg to (entry.substringAfterLast('=').toLongOrNull() ?: 0L)
            }.toMap()
        set(value) {
            sp.edit().putStringSet(
                "unlocked_apps", value.map { "${it.key}=${it.value}" }.toSet()
            ).apply()
        }

    /** Until when this app is unlocked (0 = not). */
    fun unlockedUntil(pkg: String): Long = unlocked[pkg] ?: 0L

    /** Unlock [pkg] until [until], dropping the already expired by the way. */
    fun unlockApp(pkg: String, until: Long) {
        val now = TrustedClock.now()
        // Entries whose time is not after now are dropped before the new pair is added, and the
        // plus replaces any existing entry for pkg, even with an earlier time.
        unlocked = unlocked.filterValues { it > now } + (pkg to until)
    }

    /**
     * The comparison is strict, so at exactly the stored time the app counts as locked again.
     */
    override fun unlockedNow(pkg: String): Boolean = TrustedClock.now() < unlockedUntil(pkg)

    /** A new TrustedClock day — zero the ledger. */
    private fun rollDay() {
        // Compares ISO date strings; on a fresh install dayKey is null, so the first call also
        // resets.
        val today = TrustedClock.today().toString()
        // Any difference resets, whether the stored date is earlier or later than today.
        if (dayKey != today) {
            dayKey = today
            usedMs = 0L
            bonusMin = 0
        }
    }

    /**
     * An unset key reads as null, since null is the default passed to getString.
     */
    private fun string(key: String) =
        pref({ sp.getString(key, null) }, { sp.edit().putString(key, it).apply() })

    private fun int_(key: String, def: Int) =
        pref({ sp.getInt(key, def) }, { sp.edit().putInt(key, it).apply() })

    private fun long_(key: String, def: Long) =
        pref({ sp.getLong(key, def) }, { sp.edit().putLong(key, it).apply() })

    private fun bool(key: String, def: Boolean) =
        pref({ sp.getBoolean(key, def) }, { sp.edit().putBoolean(key, it).apply() })

    /**
     * Each delegate captures its key in the two lambdas and ignores thisRef and property, so the
     * key string, not the property name, decides where the value is stored.
     */
    private fun <T> pref(read: () -> T, write: (T) -> Unit) =
        object : ReadWriteProperty<Any?, T> {
            override fun getValue(thisRef: Any?, property: KProperty<*>): T = read()
            override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = write(value)
        }
}
