package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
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

// Draws the family timeline: a hero illustration, a header, and either an
// empty-state panel or the events grouped by day, newest first.
@Composable
fun AnimeEventsContent(
    repo: FamilyRepository,
    children: List<ChildState>,
    events: List<FamilyEvent>,
    onOpen: (String) -> Unit,
) {
    // Hero illustration
    Box(
        Modifier.fillMaxWidth().height(470.np).clip(RoundedCornerShape(20.np))
    ) {
        Image(
            painterResource(R.drawable.an_ill_notifications_empty),
            null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop,
        )
        // The height passed here matches the box's height of 470.
        AnFamilyPeople(repo, children, height = 470)
    }

    AnText(
        tr("Маленькие шаги, которые важно заметить.",
            "Small steps worth noticing.",
            "Pequeños pasos que vale la pena notar."),
        size = 32, color = An.text,
    )

    if (events.isEmpty()) {
        AnText(
            tr("Пока ничего", "Nothing yet", "Nada por ahora"),
            size = 34, color = An.ink,
            modifier = Modifier.fillMaxWidth().anFrame("panel-paper-frame", intArrayOf(30, 30, 30, 30)).padding(40.np),
            align = TextAlign.Center,
        )
    } else {
        // Both the day grouping and the time labels use this zone, so day boundaries follow the
        // device's current time zone.
        val zone = ZoneId.systemDefault()
        // LocalDate.now() also uses the system default zone, so "today" agrees with the grouping
        // keys.
        val today = LocalDate.now()
        // Sorting before groupBy matters because groupBy keeps encounter order, so the days come
        // out newest first and each day's events are also newest first.
        val grouped = events.sortedByDescending { it.at }
            .groupBy { Instant.ofEpochMilli(it.at).atZone(zone).toLocalDate() }
        grouped.forEach { (date, dayEvents) ->
            val label = when (date) {
                today -> tr("Сегодня", "Today", "Hoy")
                today.minusDays(1) -> tr("Вчера", "Yesterday", "Ayer")
                else -> date.format(
                    DateTimeFormatter.ofPattern("d MMMM", Lang.locale)
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                AnRibbon(label, size = 58)
                Image(
                    painterResource(R.drawable.an_ui_sparkle_single),
                    null, Modifier.padding(start = 18.np).size(50.np),
                )
            }
            for (ev in dayEvents) {
                val child = children.find { it.id == ev.childId }
                val tone = when {
                    // An alarm event is always peach, even when it belongs to a known child.
                    ev.alarm -> AnTone.PEACH
                    // The tone depends on the child's position in the list. A null from anToneFor
                    // falls back to paper.
                    child != null -> anToneFor(children.indexOf(child)) ?: AnTone.PAPER
                    else -> AnTone.PAPER
                }
                // Events whose childId matches no child get no click handler and show an icon
                // instead of a face.
                AnPanel(tone, Modifier.fillMaxWidth(),
                    onClick = if (child != null) ({ onOpen(child.id) }) else null,
                ) {
                    Row(
                        Modifier.padding(36.np),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (child != null) KidFace(repo, child, 140)
                        else AnIcon(if (ev.alarm) "warning" else "bell", 80)
                        Column(Modifier.weight(1f).padding(start = 28.np)) {
                            AnHand(ev.text, size = 46, color = An.ink, maxLines = 3)
                            AnText(
                                Instant.ofEpochMilli(ev.at).atZone(zone)
                                    .let { it.format(DateTimeFormatter.ofPattern("HH:mm")) },
                                size = 26, color = An.inkMuted,
                                modifier = Modifier.padding(top = 10.np),
                                maxLines = 1,
                            )
                        }
                        // The warning mark is shown in addition to the child's face, not in place
                        // of it.
                        if (ev.alarm) AnIcon("warning", 50)
                        if (child != null) AnIcon(
                            "chevron", 44, modifier = Modifier.padding(start = 12.np))
                    }
                }
            }
        }
    }
}
