package com.telvenix.logic

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings

/** Системная панель Wi-Fi / интернета. */
object WifiPanel {
    /** Экраны Настроек, которые относятся к панели и не блокируются. */
    private val screens = setOf(
        "com.android.settings.panel.SettingsPanelActivity",
        "com.android.settings.wifi.WifiDialogActivity"
    )

    /**
     * Settings.Panel needs API 29, so open() does nothing on older versions.
     */
    val available: Boolean get() = Build.VERSION.SDK_INT >= 29

    /** Проверяет, что открытый экран — это панель Wi-Fi из Настроек. */
    fun allows(pkg: String?, cls: String?): Boolean =
        pkg == "com.android.settings" && cls in screens

    /** Открывает системную панель в новой задаче. */
    fun open(ctx: Context) {
        if (!available) return
        // Android 12 (S) and later get the internet connectivity panel; older versions get the
        // Wi-Fi panel.
        val action = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            Settings.Panel.ACTION_INTERNET_CONNECTIVITY else Settings.Panel.ACTION_WIFI
        runCatching {
            // NEW_TASK lets a non-Activity context start it; any launch failure is swallowed.
            ctx.startActivity(Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
