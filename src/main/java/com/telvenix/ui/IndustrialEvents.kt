/*
 * Shows a feed of family events with a two-tab filter (all events or only alarms), grouped under
 * day headings with the newest first. IndustrialEventsContent holds the selected tab and counts
 * alarms for the badge. It then filters and sorts the events and groups them by local date in the
 * system time zone, with dayTitle naming each group. IndEventCard draws one event and looks up its
 * child by id. A tap on any card passes that event's childId to onOpen.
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
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.telvenix.R
import com.telvenix.logic.Lang
import com.telvenix.logic.tr
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyEvent
import com.telvenix.remote.FamilyRepository

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

// «Лента событий»: сегмент «Все | Защита» (с числом тревог), блоки по датам
// («Сегодня»/«Вчера»/дата). Тревога — жёлтая карточка с полосатой лентой слева
// и значком предупреждения; обычная — лаймовая полоса и колокольчик в круге.

@Composable
fun IndustrialEventsContent(
    repo: FamilyRepository,
    children: List<ChildState>,
    events: List<FamilyEvent>,
    onOpen: (childId: String) -> Unit,
) {
    // Index 0 shows every event and index 1 only alarms; rememberSaveable keeps the choice across
    // recomposition and saved-state restore.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    // Counted over all events, not the filtered list, so the badge shows the same number on either
    // tab.
    val alarms = events.count { it.alarm }
    // Each pair is a label and an optional badge; with 3 alarms the badge is "3", with 0 it is
    // null.
    val tabs = listOf(
        tr("Все", "All", "Todo") to (null as String?),
        tr("Защита", "Protection", "Protección") to (if (alarms > 0) "$alarms" else null),
    )
    IndustrialSegmented(tabs, tab) { tab = it }

    // Sorting comes before grouping because groupBy keeps encounter order. Events at D2 10:00, D1
    // 09:00 and D2 08:00 become groups D2 (10:00, 08:00) and then D1, so days and events within a
    // day both run newest first.
    val shown = events.filter { tab == 0 || it.alarm }.sortedByDescending { it.at }

    // Execution continues after the message, but byDay is then empty, so no headings or cards
    // follow.
    if (shown.isEmpty()) {
        IndText(
            if (tab == 0) tr("Пока ничего", "Nothing yet", "Nada por ahora")
            else tr("Тревог нет — защита в порядке.", "No alarms — protection is fine.", "Sin alertas: la protección está bien."),
            sizePx = 30,
            color = Ind.muted,
        )
    }

    // Блоки по датам: «Сегодня» / «Вчера» / «12 мая».
    val zone = ZoneId.systemDefault()
    // Day boundaries follow the device's current zone, the same zone dayTitle uses through
    // LocalDate.now().
    val byDay = shown.groupBy { Instant.ofEpochMilli(it.at).atZone(zone).toLocalDate() }
    byDay.forEach { (day, dayEvents) ->
        IndDisplay(dayTitle(day), sizePx = 44, color = Ind.ink, maxLines = 1)
        dayEvents.forEach { e ->
            val child = children.find { it.id == e.childId }
            // If no child has this childId, the card gets null and drops the portrait and name but
            // still opens by childId.
            IndEventCard(repo, child, e, onClick = { onOpen(e.childId) })
        }
    }
}

/**
 * Only today and the day before get words; any other date, including a future one, is formatted as
 * day number plus full month name in Lang.locale.
 */
private fun dayTitle(day: LocalDate): String {
    val today = LocalDate.now()
    return when (day) {
        today -> tr("Сегодня", "Today", "Hoy")
        today.minusDays(1) -> tr("Вчера", "Yesterday", "Ayer")
        else -> day.format(DateTimeFormatter.ofPattern("d MMMM", Lang.locale))
    }
}

@Composable
private fun IndEventCard(repo: FamilyRepository, child: ChildState?, e: FamilyEvent, onClick: () -> Unit) {
    val time = Instant.ofEpochMilli(e.at).atZone(ZoneId.systemDefault()).toLocalTime()
        .format(DateTimeFormatter.ofPattern("HH:mm"))
    val alarmBg = Ind.yellow.copy(.45f)
    // IntrinsicSize.Min gives the row the height of its tallest child, so the fillMaxHeight strip
    // and chevron column stretch to the text rather than expanding without bound.
    Row(
        modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min)
            .clip(IndCut(16.ip)).then(
                if (e.alarm) Modifier.background(alarmBg).border(2.dp, Ind.yellow, IndCut(16.ip))
                else Modifier.border(1.5.dp, Ind.ink.copy(.3f), IndCut(16.ip))
            ).clickable(onClick = onClick),
    ) {
        // Слева: полосатый блок шириной 30 (тревога) / узкая лаймовая полоса (обычная).
        if (e.alarm) {
            Box(Modifier.width(30.ip).fillMaxHeight().background(Ind.yellow), contentAlignment = Alignment.TopStart) {
                IndHazard(Modifier.fillMaxWidth().fillMaxHeight())
            }
        } else {
            // The vertical padding insets the lime strip from the top and bottom edges of the
            // card.
            Box(Modifier.padding(vertical = 30.ip).width(10.ip).fillMaxHeight().background(Ind.lime))
        }

        // Портрет ребёнка, если он известен.
        if (child != null) {
            IndPortrait(repo, child, Modifier.padding(start = 10.ip, top = 10.ip, bottom = 10.ip).size(150.ip))
        }

        // Значок 80: тревога — warning-глиф на прозрачном фоне;
        // обычная — колокольчик в светлом круге.
        Box(
            Modifier.padding(start = 24.ip).align(Alignment.CenterVertically).size(80.ip)
                .background(if (e.alarm) Color.Transparent else Color(0xFFE2E1DB), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The warning glyph is drawn larger (70 against 46) because it has no circle behind
            // it.
            IndIcon(
                if (e.alarm) R.drawable.ind_ic_warning else R.drawable.ind_ic_bell,
                sizePx = if (e.alarm) 70 else 46,
                color = Ind.ink,
            )
        }

        // Текст.
        Column(
            Modifier.weight(1f).padding(start = 22.ip, top = 20.ip, end = 18.ip, bottom = 20.ip),
            verticalArrangement = Arrangement.spacedBy(4.ip),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // An unknown child gives an empty name, which still takes the weighted space and
                // keeps the time pushed to the right.
                IndDisplay(child?.name ?: "", sizePx = 40, color = Ind.ink, modifier = Modifier.weight(1f), maxLines = 1)
                IndText(time, sizePx = 30, color = Ind.ink, maxLines = 1)
            }
            // Без префикса «Имя: », с заглавной буквы.
            val body = if (child != null) {
                // Only an exact "name: " prefix is removed. For a child named N, "N: left zone"
                // becomes "Left zone"; other text is kept and only has its first letter raised.
                e.text.removePrefix(child.name + ": ").replaceFirstChar { it.uppercase() }
            } else e.text
            IndText(body, sizePx = 30, color = Ind.ink, maxLines = 4)
        }

        // Стрелка по центру высоты; тап по карточке открывает ребёнка.
        Column(
            Modifier.fillMaxHeight().padding(end = 14.ip), verticalArrangement = Arrangement.Center,
        ) {
            // The chevron has no click of its own; the tap is handled by the Row's clickable.
            IndChevron(Ind.ink, heightPx = 26)
        }
    }
}
