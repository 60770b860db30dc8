/*
 * Builds a Compose purchase screen section with these parts: a hero row, an optional banner for an
 * active subscription, a feature list with dividers, a free-tier note, plan cards with a buy
 * button, an optional status line and a restore row. IndustrialPremium keeps no state of its own.
 * The selected plan, the enabled and busy flags and every text come in as parameters, and taps go
 * back only through onSelect, onBuy and onRestore. The caller therefore owns the purchase state
 * and must pass a new selected id before a card will show as chosen. The function emits its parts
 * as siblings, so the caller's enclosing layout stacks and spaces them. IndPlanCard draws one plan
 * as a radio-style option, and user-facing strings go through tr with Russian, English and Spanish
 * variants.
 */
package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telvenix.R
import com.telvenix.logic.tr

private val Chip = Color(0xFFE2E1DB)       // фон «Купить», когда покупка недоступна

/**
 * Секция покупки. Чистая раскладка; сама покупка и восстановление — в переданных колбэках.
 */
@Composable
fun IndustrialPremium(
    activeText: String?,            // текст активной подписки, либо null
    plans: List<IndPlan>?,          // тарифы, либо null
    selected: String?,              // id выбранного тарифа
    buyLabel: String,               // заголовок кнопки покупки
    buyEnabled: Boolean,
    note: String?,                  // мелкое замечание под кнопкой покупки
    status: String?,                // статус покупки/ошибки
    statusError: Boolean,
    busy: Boolean,
    onSelect: (String) -> Unit,
    onBuy: () -> Unit,
    onRestore: () -> Unit,
) {
    // Hero: корона + заголовок
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(150.ip).clip(IndCut(40.ip)).background(Ind.panel), contentAlignment = Alignment.Center) {
            IndIcon(R.drawable.ind_ic_crown, 90, Ind.yellow)
        }
        Spacer(Modifier.width(30.ip))
        // The weight gives the title column all the width left after the 150 crown box and the 30
        // spacer, so long localized titles wrap within two lines instead of pushing the box aside.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.ip)) {
            IndDisplay(tr("Для всей семьи", "For the whole family", "Para toda la familia"), 64, Ind.ink, maxLines = 2)
            IndText(tr("Больше возможностей для спокойствия родителей и самостоятельности детей",
                "More for parents' peace of mind and kids' independence",
                "Más tranquilidad para los padres y autonomía para los hijos"), 28, Ind.muted)
        }
    }

    // Активная подписка
    if (activeText != null) {
        // The same IndCut shape is passed to clip and to border, so the lime outline follows the
        // clipped cut corners rather than a plain rectangle.
        Column(
            Modifier.fillMaxWidth().clip(IndCut(18.ip)).border(3.dp, Ind.lime, IndCut(18.ip))
                .background(Ind.lime.copy(alpha = 0.12f)).padding(horizontal = 28.ip, vertical = 22.ip),
            verticalArrangement = Arrangement.spacedBy(6.ip)
        ) {
            IndDisplay(activeText, 42, Ind.ink, maxLines = 2)
            IndText(tr("Подписка продлевается сама. Отменить — в Google Play → Платежи и подписки.",
                "The subscription renews automatically. Cancel in Google Play → Payments & subscriptions.",
                "La suscripción se renueva sola. Cancélala en Google Play → Pagos y suscripciones."), 26, Ind.muted)
        }
    }

    // Сетка возможностей: значок + заголовок + короткая приписка, разделённые тонкими линиями
    run {
        // Each Triple holds an icon resource, a title and a caption, and the list order is the
        // display order. The tr calls run again on every recomposition, so the texts follow the
        // current language.
        val fs = listOf(
            Triple(R.drawable.ind_ic_calendar_clock, tr("Расписание по дням", "Schedule by day", "Horario por días"),
                tr("Часы доступа и разное время в будни и выходные", "Allowed hours and different time on weekdays and weekends", "Horas permitidas y tiempo distinto entre semana y fin de semana")),
            Triple(R.drawable.ind_ic_phone, tr("Управление с телефона родителя", "Control from the parent's phone", "Control desde el teléfono de los padres"),
                tr("Лимиты, часы, приложения, интернет, пауза", "Limits, hours, apps, internet, pause", "Límites, horario, apps, internet, pausa")),
            Triple(R.drawable.ind_ic_family, tr("Несколько детей", "Several children", "Varios hijos"),
                tr("Все дети в одной семье", "All children in one family", "Todos los hijos en una familia")),
            Triple(R.drawable.ind_ic_stats, tr("Статистика за 30 дней", "30-day statistics", "Estadísticas de 30 días"),
                tr("В бесплатной версии — за 7 дней", "The free version shows 7 days", "La versión gratuita muestra 7 días")),
            Triple(R.drawable.ind_ic_pin, tr("«Школа» по месту", "School by location", "Escuela por ubicación"),
                tr("Режим включается, когда телефон в школе", "Turns on when the phone is at school", "Se activa cuando el teléfono está en la escuela")),
            Triple(R.drawable.ind_ic_bell, tr("Уведомления о защите", "Protection alerts", "Avisos de protección"),
                tr("О попытках обхода и новых устройствах", "About bypass attempts and new devices", "Sobre intentos de evasión y nuevos dispositivos")),
        )
        Column {
            // A divider is drawn above every row, and one more is drawn after the last row. With n
            // features this gives n + 1 lines, so the six entries here give seven. An empty list
            // gives no dividers at all, because the loop body never runs.
            fs.forEachIndexed { i, ft ->
                Box(Modifier.fillMaxWidth().height(1.5.dp).background(Ind.ink.copy(alpha = 0.25f)))
                Row(Modifier.fillMaxWidth().padding(vertical = 14.ip), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(90.ip).clip(IndCut(22.ip)).background(Ind.panel), contentAlignment = Alignment.Center) {
                        IndIcon(ft.first, 54, Ind.lime)
                    }
                    Spacer(Modifier.width(26.ip))
                    Column(Modifier.weight(1f)) {
                        IndDisplay(ft.second, 36, Ind.ink, maxLines = 2)
                        IndText(ft.third, 25, Ind.muted)
                    }
                }
                // This check matches only the final index, which closes the list with a bottom
                // line. Without it the last feature would stay open at the bottom.
                if (i == fs.lastIndex) Box(Modifier.fillMaxWidth().height(1.5.dp).background(Ind.ink.copy(alpha = 0.25f)))
            }
        }
    }

    // Граница free ↔ Pro — в виде тихой строки-аннотации.
    IndustrialNote(tr("Бесплатно: время в сутки, закрытые приложения, интернет, «Школа» по расписанию — на телефоне ребёнка по PIN; отчёты за 7 дней; один ребёнок.",
        "Free: time per day, blocked apps, internet, School by schedule — on the child's phone with the PIN; 7-day reports; one child.",
        "Gratis: tiempo al día, apps bloqueadas, internet, Escuela por horario — en el teléfono del hijo con el PIN; informes de 7 días; un hijo."))

    // Тарифы + покупка — только если тарифы загружены.
    if (plans != null) {
        // IntrinsicSize.Min sets the row height to the tallest card's minimum intrinsic height,
        // and fillMaxHeight stretches every card to that height. As a result, cards with a badge
        // or a longer price still line up. The weight(1f) on each card splits the width equally
        // after the 18 gaps.
        Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(18.ip), verticalAlignment = Alignment.Top) {
            // A card is marked chosen by comparing ids. A null selected marks no card, and two
            // plans with the same id would both show as chosen. An empty plans list leaves this
            // row empty but still shows the buy button.
            plans.forEach { p -> IndPlanCard(p, p.id == selected, Modifier.weight(1f).fillMaxHeight()) { onSelect(p.id) } }
        }
        // Only buyEnabled controls the buy button. When it is false, the click is ignored and the
        // background switches to Chip while the icon and label switch to muted, so the whole
        // button reads as inactive. The busy flag does not affect this button.
        Row(
            Modifier.fillMaxWidth().heightIn(min = 120.ip).clip(IndCut(18.ip)).background(if (buyEnabled) Ind.lime else Chip)
                .clickable(enabled = buyEnabled, onClick = onBuy),
            Arrangement.Center, Alignment.CenterVertically
        ) {
            IndIcon(R.drawable.ind_ic_crown, 60, if (buyEnabled) Ind.ink else Ind.muted)
            Spacer(Modifier.width(26.ip))
            IndDisplay(buyLabel, 46, if (buyEnabled) Ind.ink else Ind.muted, align = TextAlign.Center, maxLines = 2)
        }
        // Замечание под кнопкой покупки.
        if (note != null) IndustrialNote(note)
    }

    // Статус
    if (status != null) IndText(status, 28, if (statusError) Ind.danger else Ind.muted)

    // Восстановить
    Row(
        Modifier.fillMaxWidth().clickable(enabled = !busy, onClick = onRestore).padding(vertical = 14.ip),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The busy flag disables only the restore row: the click is turned off and the icon and
        // label switch to muted. The chevron keeps the ink colour in both states.
        IndIcon(R.drawable.ind_ic_cart, 54, if (busy) Ind.muted else Ind.ink)
        Spacer(Modifier.width(24.ip))
        IndText(tr("Восстановить покупки", "Restore purchases", "Restaurar compras"), 32, if (busy) Ind.muted else Ind.ink, Modifier.weight(1f), weight = FontWeight.Medium)
        IndChevron(Ind.ink, 28)
    }
}

// Карточка тарифа с радио-маркером: кольцо, точка внутри при выборе
@Composable
private fun IndPlanCard(p: IndPlan, on: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // The on flag drives the tint, the border width (4 against 1.5) and the border colour. The
    // semantics block marks the card as a RadioButton with a selected state, so accessibility
    // services announce it as a selectable option. Padding is applied last, so the click area
    // covers the whole card including its padding.
    Column(
        modifier.clip(IndCut(20.ip)).background(if (on) Ind.lime.copy(alpha = 0.14f) else Color.Transparent)
            .border(if (on) 4.dp else 1.5.dp, if (on) Ind.lime else Ind.ink.copy(alpha = 0.45f), IndCut(20.ip)).clickable(onClick = onClick)
            .semantics { role = Role.RadioButton; selected = on }.padding(22.ip),
        verticalArrangement = Arrangement.spacedBy(8.ip)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The outer ring is always drawn. The inner 28 dot appears only when the card is
            // selected, which gives the radio-button look.
            Box(Modifier.size(52.ip).clip(CircleShape).border(3.dp, Ind.ink, CircleShape), contentAlignment = Alignment.Center) {
                if (on) Box(Modifier.size(28.ip).clip(CircleShape).background(Ind.ink))
            }
            Spacer(Modifier.width(18.ip))
            // The weight lets the title take the space between the ring and the optional badge. A
            // long title is cut to one line instead of pushing the badge out.
            IndDisplay(p.title, 40, Ind.ink, Modifier.weight(1f), maxLines = 1)
            // Copying the badge into a local lets the null check smart-cast it to String for
            // IndText. A property read on p might not allow that cast.
            val badge = p.badge
            if (badge != null) Box(
                Modifier.clip(IndCut(8.ip)).background(Ind.panel)
                    .padding(horizontal = 12.ip, vertical = 4.ip),
                Alignment.TopStart
            ) {
                IndText(badge, 24, Ind.lime, weight = FontWeight.Bold, maxLines = 1)
            }
        }
        // The price and the period line are each limited to one line, which keeps cards of equal
        // width aligned.
        IndDisplay(p.price, 56, Ind.ink, maxLines = 1)
        IndText(p.per, 26, Ind.muted, maxLines = 1)
    }
}
