package com.telvenix.logic

import android.content.Context

/**
 * Кольцевой след переключений приложений: [(timestampMs, pkg)], до 15 записей.
 */
object Trail {

    private const val SIZE = 15
    private val items = ArrayDeque<Pair<Long, String>>()

    fun add(ctx: Context, pkg: String) {
        synchronized(items) {
            // Сторонние приложения сворачиваются в одну пометку «user-app».
            val safe = if (pkg == ctx.packageName || isSystem(ctx, pkg)) pkg else "user-app"
            // A repeat of the newest entry is skipped, so only changes of app are stored.
            if (items.lastOrNull()?.second == safe) return
            items.addLast(TrustedClock.now() to safe)
            // The oldest entries are dropped first, keeping at most SIZE.
            while (items.size > SIZE) items.removeFirst()
        }
    }

    /**
     * «-Ns pkg» — возраст записи в секундах и имя пакета.
     * Читается сверху вниз: от давних к свежим.
     */
    fun snapshot(): List<String> {
        synchronized(items) {
            val now = TrustedClock.now()
            // Integer division truncates; an entry 42,900 ms old prints "-42s pkg".
            return items.map { (ts, pkg) -> "-${(now - ts) / 1000}s $pkg" }
        }
    }

    private fun isSystem(ctx: Context, pkg: String): Boolean = try {
        val flags = ctx.packageManager.getApplicationInfo(pkg, 0).flags
        (flags and android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0
    } catch (_: Throwable) {
        // An unknown or unreadable package counts as non-system and is stored as "user-app".
        false
    }
}
