/*
 * Defines the control modes shown in the UI. Each mode pairs a title lambda that goes through tr,
 * an icon from AppIcons, and a color lambda that reads ModeColors. Because title and color call
 * their lambdas on each read, both follow the current language and theme values.
 */
package com.telvenix.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.telvenix.logic.tr

/** Режимы управления: название, иконка и цвет. */
enum class Mode(
    private val t: () -> String,
    val icon: ImageVector,
    private val c: () -> Color,
) {
    /**
     * DAILY takes ModeColors.daily, which is the same as the LIMIT color unless world is set.
     */
    DAILY({ tr("Время в сутки", "Time per day", "Tiempo al día") }, AppIcons.clock, { ModeColors.daily }),
    SCHEDULE(
        { tr("Часы доступа", "Allowed hours", "Horario permitido") },
        AppIcons.moon, { ModeColors.schedule },
    ),
    LIMIT(
        { tr("Дневной лимит", "Daily limit", "Límite diario") },
        AppIcons.hourglass, { ModeColors.limit },
    ),
    APPS(
        { tr("Закрытые приложения", "Blocked apps", "Apps bloqueadas") },
        AppIcons.appsOff, { ModeColors.apps },
    ),
    INTERNET({ tr("Интернет", "Internet", "Internet") }, AppIcons.wifiOff, { ModeColors.internet }),
    SCHOOL({ tr("Школа", "School", "Escuela") }, AppIcons.school, { ModeColors.school }),
    PAUSE({ tr("Пауза", "Pause", "Pausa") }, AppIcons.pause, { ModeColors.pause }),
    PROTECT(
        { tr("Защита от обхода", "Bypass protection", "Protección antievasión") },
        AppIcons.shield, { ModeColors.protect },
    );

    val title: String get() = t()

    /**
     * Each read calls into ModeColors again, so a theme change shows up without rebuilding the
     * enum.
     */
    val color: Color get() = c()

    /**
     * This is true only for SCHEDULE and LIMIT. Every other mode, DAILY included, reports false.
     */
    val premiumOnly: Boolean get() = this == SCHEDULE || this == LIMIT
}
