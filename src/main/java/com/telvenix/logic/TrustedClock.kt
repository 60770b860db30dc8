package com.telvenix.logic

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import kotlin.math.abs

/**
 * Доверенное время и зона.
 *
 * Смещение [now] относительно системного времени и доверенная зона
 * хранятся в настройках.
 */
object TrustedClock {

    private const val KEY = "clock_offset_ms"
    private const val ZONE_KEY = "trusted_zone"
    /** Порог расхождения с временем сервера, после которого смещение обновляется. */
    private const val SERVER_SLACK_MS = 90_000L

    /**
     * Until init sets this, offset and zone changes live only in memory and are not saved.
     */
    private var sp: SharedPreferences? = null

    @Volatile private var offsetMs = 0L
    @Volatile private var trustedZone: ZoneId = ZoneId.systemDefault()
    @Volatile private var reportedZone: String? = null

    fun init(ctx: Context) {
        sp = ctx.applicationContext.getSharedPreferences("controller", Context.MODE_PRIVATE)
        offsetMs = sp?.getLong(KEY, 0L) ?: 0L
        // Сохранённая зона; если её нет или она не читается — системная, и она запоминается.
        trustedZone = sp?.getString(ZONE_KEY, null)
            ?.let { runCatching { ZoneId.of(it) }.getOrNull() }
            ?: ZoneId.systemDefault().also { sp?.edit()?.putString(ZONE_KEY, it.id)?.apply() }
    }

    /** Доверенное «сейчас». Без init — обычное системное. */
    fun now(): Long = System.currentTimeMillis() + offsetMs

    /** Доверенная зона. */
    fun zone(): ZoneId = trustedZone

    fun localNow(): LocalDateTime =
        LocalDateTime.ofInstant(Instant.ofEpochMilli(now()), trustedZone)

    fun today(): LocalDate = localNow().toLocalDate()

    /** Сверка с временем сервера. */
    fun fromServer(serverMs: Long) {
        if (serverMs <= 0) return
        val o = serverMs - System.currentTimeMillis()
        // Offsets within 90 s of the stored one are kept. With a stored offset of 0, a server 60 s
        // ahead changes nothing, while 120 s ahead sets it to 120000.
        if (abs(o - offsetMs) > SERVER_SLACK_MS) set(o)
    }

    /** Системное время скачнуло на [driftMs] — сдвигаем смещение, чтобы now() не прыгнул. */
    fun jumped(driftMs: Long) = set(offsetMs - driftMs)

    /**
     * jumped() relies on this: with an offset of 0 and a system jump of +60000 ms, the offset
     * becomes -60000 and now() stays continuous.
     */
    private fun set(o: Long) {
        offsetMs = o
        sp?.edit()?.putLong(KEY, o)?.apply()
    }

    /**
     * Результат сверки зоны: откуда, куда и принята ли смена.
     */
    data class ZoneChange(val from: String, val to: String, val accepted: Boolean)

    /**
     * [parentHere] — родитель рядом; тогда, как и при автоматической зоне,
     * новая зона принимается. Иначе о смене сообщается один раз.
     */
    fun checkZone(ctx: Context, parentHere: Boolean): ZoneChange? {
        val sys = ZoneId.systemDefault()
        // Сравнение по правилам зоны: зоны с одинаковыми правилами сменой не считаются.
        if (sys.rules == trustedZone.rules) {
            reportedZone = null // вернулась — следующая смена снова должна сработать
            return null
        }

        /**
         * A missing setting reads as 0 and is treated as a manually set zone.
         */
        val auto = Settings.Global.getInt(ctx.contentResolver, Settings.Global.AUTO_TIME_ZONE, 0) == 1
        val from = trustedZone.id

        if (auto || parentHere) {
            trustedZone = sys
            sp?.edit()?.putString(ZONE_KEY, sys.id)?.apply()
            reportedZone = null
            return ZoneChange(from, sys.id, accepted = true)
        }

        // Не принимаем: уведомляем один раз за сменённую зону, правило не трогаем.
        if (reportedZone != sys.id) {
            reportedZone = sys.id
            return ZoneChange(from, sys.id, accepted = false)
        }
        return null
    }
}
