package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle

import com.telvenix.R
import com.telvenix.logic.formatDuration
import com.telvenix.logic.formatUsed
import com.telvenix.logic.tr
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyEvent
import com.telvenix.remote.FamilyRepository
import com.telvenix.remote.RemoteControlSettings

/**
 * Карточка ребёнка: лайм-полоса с номером, портрет, имя и статус телефона,
 * использованное время с лимитом, строка статуса и алармы.
 */
@Composable
private fun IndChildCard(
    repo: FamilyRepository,
    child: ChildState,
    number: Int,
    alarms: List<FamilyEvent>,
    onOpen: (String) -> Unit,
) {
    val state = RemoteControlSettings(repo, child.id, child)
    val p = state.todayPlan
    // An empty device list gives null, which drives the "not connected" label and keeps the card
    // offline.
    val device = child.devices.maxByOrNull { it.lastSeen }
    // Online means the newest device reported within the last 5 minutes (300,000 ms). A device
    // seen 6 minutes ago shows its last-seen time instead of "online".
    val online = device != null && System.currentTimeMillis() - device.lastSeen < 5 * 60_000L
    val pending = tasksPending(repo, child)
    // Заряд доверяем только если телефон недавно выходил на связь (не старее 2 ч) и значение
    // — валидные проценты.
    val battery = child.battery.takeIf {
        it in 0..100 && System.currentTimeMillis() - child.reportAt < 2 * 60 * 60_000L
    }
    // Keyed on onOpen and child, the click lambda stays the same across recompositions and is
    // rebuilt only when either changes.
    val onOpenCard = remember(onOpen, child) { { onOpen(child.id) } }

    Column(
        Modifier.fillMaxWidth().clip(IndCut(30.ip)).background(Ind.panel).clickable(onClick = onOpenCard),
    ) {
        // IntrinsicSize.Min gives the row a definite height, so the fillMaxHeight stripe and
        // portrait stretch to match the text column.
        Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
            // Левая лайм-полоса с номером.
            Column(Modifier.width(47.ip).fillMaxHeight().background(Ind.lime).padding(top = 14.ip), horizontalAlignment = Alignment.CenterHorizontally) {
                // The number is zero-padded to two digits, so 3 shows as "03". The stripe is
                // decorative and hidden from accessibility.
                IndDisplay(String.format("%02d", number), 44, Ind.ink, modifier = Modifier.clearAndSetSemantics {}, maxLines = 1, outline = true)
                IndDisplay("///", 26, Ind.ink, modifier = Modifier.clearAndSetSemantics {}, maxLines = 1, outline = true)
            }
            // Портрет.
            IndPortrait(repo, child, Modifier.padding(start = 10.ip, top = 16.ip, bottom = 16.ip).width(270.ip).fillMaxHeight().heightIn(min = 300.ip))
            Column(Modifier.weight(1f).padding(start = 22.ip, top = 18.ip, end = 18.ip, bottom = 16.ip)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // fill = false lets a short name take only its own width, so the status dot
                    // sits right after it.
                    IndDisplay(child.name, 68, Ind.onPanel, maxLines = 2, modifier = Modifier.weight(1f, fill = false))
                    Spacer(Modifier.width(12.ip))
                    Box(Modifier.size(22.ip).background(if (online) Ind.lime else Ind.offline, CircleShape))
                    // This spacer pushes the wifi icon and the chevron to the right edge.
                    Spacer(Modifier.weight(1f))
                    if (online) IndIcon(R.drawable.ind_ic_wifi, 38, Ind.lime)
                    Spacer(Modifier.width(10.ip))
                    IndChevron(Ind.onPanel)
                }
                // Телефон: модель, онлайн или время последней связи, заряд.
                // Без устройства — жёлтая надпись «не подключён».
                Row(Modifier.padding(top = 4.ip), verticalAlignment = Alignment.CenterVertically) {
                    val devLabel = buildAnnotatedString {
                        if (device == null) {
                            withStyle(SpanStyle(color = Ind.yellow)) { append(tr("Телефон не подключён", "Phone not connected", "Teléfono no conectado")) }
                        } else {
                            append(device.model); append(" · ")
                            if (online) withStyle(SpanStyle(color = Ind.lime)) { append(tr("в сети", "online", "en línea")) }
                            else withStyle(SpanStyle(color = Ind.panelMuted)) { append(ago(device.lastSeen)) }
                            // A null battery means the reading is stale or out of range, so both
                            // the text and the icon are omitted.
                            if (battery != null) {
                                append(tr(" · заряд $battery%", " · battery $battery%", " · batería $battery%"))
                            }
                        }
                    }
                    // fill = false keeps room for the battery icon that follows.
                    Text(
                        devLabel, modifier = Modifier.weight(1f, fill = false),
                        color = Ind.onPanel, fontSize = 27.isp, lineHeight = 33.isp,
                        fontFamily = robotoCondensed,
                        maxLines = 2,
                    )
                    if (battery != null) {
                        Spacer(Modifier.width(10.ip))
                        IndBattery(battery)
                    }
                }
                IndRule(Modifier.padding(vertical = 14.ip))

                IndText(tr("Использовано", "Used", "Usado"), 25, Ind.panelMuted)
                Row(verticalAlignment = Alignment.Bottom) {
                    IndBigTime(formatUsed(state.usedTodayMs), Ind.onPanel, Modifier.weight(1f, fill = false))
                    if (p.limitEnabled) {
                        // При бонусе показываем лимит и бонус отдельно.
                        val limitStr = if (state.bonusTodayMin > 0)
                            // The bonus is shown as a separate term only when positive, so a day
                            // without a bonus reads as just the limit.
                            formatDuration(p.limitMin * 60_000L) + " + " + formatDuration(state.bonusTodayMin * 60_000L)
                        else
                            formatDuration(p.limitMin * 60_000L)
                        IndText(
                            tr(" из $limitStr", " of $limitStr", " de $limitStr"),
                            30, Ind.panelMuted,
                            Modifier.padding(start = 8.ip, bottom = 10.ip),
                            maxLines = 1,
                        )
                    }
                }
                if (p.limitEnabled) {
                    // знаменатель = лимит + бонус
                    val denom = (p.limitMin + state.bonusTodayMin) * 60_000f
                    // The zero check avoids dividing by zero when both limit and bonus are 0. With
                    // 3,000,000 ms used out of 4,500,000, frac is 0.4. Overuse gives a value above
                    // 1.
                    val frac = if (denom > 0f) state.usedTodayMs / denom else 0f
                    IndBar(frac, modifier = Modifier.fillMaxWidth().padding(top = 10.ip))
                }

                IndChildStatusRow(state, pending) { onOpen(child.id) }
            }
        }
        // Алармы — тревожные полосы под содержимым карточки.
        alarms.forEach { alarm ->
            val txt = alarm.text
            IndAlarmStripe(
                text = txt,
                modifier = Modifier.padding(start = 52.ip, end = 18.ip, bottom = 12.ip),
                onClick = { onOpen(child.id) },
            )
        }
    }
}
