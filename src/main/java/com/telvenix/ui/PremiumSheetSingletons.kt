/*
 * Holds shared composable lambdas for a premium-features sheet: the feature checklist with its
 * free-tier note, and the text for its buttons and key field. Each is a top-level val, so one
 * lambda instance is created once and reused wherever it is passed. Every user-facing string goes
 * through tr with Russian, English and Spanish variants, apart from the license key pattern. Most
 * labels take a RowScope receiver so they fit slots typed that way, such as Material3 button
 * content.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telvenix.logic.tr

// Premium feature checklist followed by a note on what stays free.
internal val premiumFeatureListContent: @Composable () -> Unit = {
    listOf(
        tr(
            "Расписание: часы доступа и разное время в будни и выходные",
            "Schedule: allowed hours and different time on weekdays and weekends",
            "Horario: horas permitidas y tiempo distinto entre semana y fin de semana"
        ),
        tr(
            "Управление с вашего телефона: лимиты, часы, приложения, интернет, пауза",
            "Control from your phone: limits, hours, apps, internet, pause",
            "Control desde tu teléfono: límites, horario, apps, internet, pausa"
        ),
        tr(
            "Несколько детей в семье",
            "Several children in the family",
            "Varios hijos en la familia"
        ),
        tr(
            "Статистика за 30 дней",
            "30-day statistics",
            "Estadísticas de 30 días"
        ),
        tr(
            "«Школа» по месту: режим включается, когда телефон в школе",
            "School by location: turns on when the phone is at school",
            "Escuela por ubicación: se activa cuando el teléfono está en la escuela"
        ),
        tr(
            "Уведомления о попытках обхода и новых устройствах",
            "Alerts about bypass attempts and new devices",
            "Avisos de intentos de evasión y nuevos dispositivos"
        )
    ).forEach { s ->
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Top alignment keeps the check mark level with the first line when a long feature
            // text wraps onto several lines.
            Text("✓", color = PremiumColor, fontWeight = FontWeight.ExtraBold)
            // The 10.dp gap separates the mark from this text, so wrapped lines stay indented
            // under the text rather than under the mark.
            Text(s)
        }
    }
    Muted(
        tr(
            "Бесплатно: время в сутки, закрытые приложения, интернет, «Школа» по расписанию — на телефоне ребёнка по PIN; отчёты за 7 дней; один ребёнок.",
            "Free: time per day, blocked apps, internet, School by schedule — on the child's phone with the PIN; 7-day reports; one child.",
            "Gratis: tiempo al día, apps bloqueadas, internet, Escuela por horario — en el teléfono del hijo con el PIN; informes de 7 días; un hijo."
        )
    )
}

/**
 * Uses a RowScope receiver even though it emits one Text, so it can be passed straight to a button
 * content slot.
 */
internal val restorePurchasesLabel: @Composable RowScope.() -> Unit = {
    Text(
        tr(
            "Восстановить покупки",
            "Restore purchases",
            "Restaurar compras"
        )
    )
}

/**
 * Pairs with turnOffLabel below; the two differ only in the strings they pass to tr.
 */
internal val turnOnLabel: @Composable RowScope.() -> Unit = {
    Text(tr("Включить", "Turn on", "Activar"))
}

internal val turnOffLabel: @Composable RowScope.() -> Unit = {
    Text(tr("Выключить", "Turn off", "Desactivar"))
}

internal val promoCodeLabel: @Composable RowScope.() -> Unit = {
    Text(
        tr(
            "Есть промокод?",
            "Have a promo code?",
            "¿Tienes un código promocional?"
        )
    )
}

/**
 * Has no receiver and does not use tr, so this key pattern reads the same in every language.
 */
internal val licenseKeyLabel: @Composable () -> Unit = { Text("MINUTLY-XXXX-XXXX") }

/**
 * Its Spanish text is the same as turnOnLabel's.
 */
internal val activateLabel: @Composable RowScope.() -> Unit = {
    Text(tr("Активировать", "Activate", "Activar"))
}
