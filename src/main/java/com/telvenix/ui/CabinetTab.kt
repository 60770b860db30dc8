/*
 * Bottom-navigation tabs, each pairing an icon with a label lambda.
 */
package com.telvenix.ui

import androidx.compose.ui.graphics.vector.ImageVector
import com.telvenix.logic.tr

/** Bottom-nav tabs. */
internal enum class CabinetTab(val icon: ImageVector, private val t: () -> String) {
    HOME(AppIcons.home, { tr("Главная", "Home", "Inicio") }),
    TASKS(AppIcons.list, { tr("Задания", "Tasks", "Tareas") }),
    SHOP(AppIcons.bag, { tr("Магазин", "Shop", "Tienda") }),
    PROFILE(AppIcons.user, { tr("Профиль", "Profile", "Perfil") });

    /**
     * Calls the lambda on each read instead of storing a string, so tr runs at read time, not once
     * when the enum is initialised.
     */
    val title: String get() = t()
}
