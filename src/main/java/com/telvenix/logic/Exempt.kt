package com.telvenix.logic

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.SystemClock
import android.telecom.TelecomManager

/**
 * Пакеты, которые нельзя выключить: само приложение, системное ядро, системный UI,
 * лаунчер по умолчанию и звонилка по умолчанию.
 */
object Exempt {

    private var cached: Set<String>? = null
    private var cachedHome: String? = null
    // Кэш обновляется не чаще раза в 60 секунд.
    private var cachedAt = 0L

    fun isExempt(ctx: Context, pkg: String): Boolean = pkg in packages(ctx)

    /** Пакет лаунчера по умолчанию. */
    fun home(ctx: Context): String? {
        // Called only to refresh cachedHome when the cache is older than 60 seconds.
        packages(ctx)
        return cachedHome
    }

    private fun packages(ctx: Context): Set<String> {
        val now = SystemClock.elapsedRealtime()
        // elapsedRealtime is monotonic, so wall-clock changes cannot stall or skip the refresh.
        cached?.let { if (now - cachedAt < 60_000) return it }

        val pm = ctx.packageManager
        cachedHome = pm.resolveActivity(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY,
        )?.activityInfo?.packageName
        val dialer = ctx.getSystemService(TelecomManager::class.java)
            ?.defaultDialerPackage
        // setOfNotNull drops a missing launcher or dialer, so the set holds three to five
        // packages.
        return setOfNotNull(
            ctx.packageName,
            "android",                          // системное ядро Android
            "com.android.systemui",             // панель уведомлений, статус-бар
            cachedHome,
            dialer,
        ).also {
            cached = it
            cachedAt = now
        }
    }
}
