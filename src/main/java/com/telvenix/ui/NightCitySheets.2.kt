package com.telvenix.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.telvenix.R
import com.telvenix.logic.Lang
import com.telvenix.logic.tr
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyEvent
import com.telvenix.remote.FamilyRepository

@Composable private fun NcKidsStrip(children: List<ChildState>, height: Int) {
    // With no children nothing is drawn, not even an empty list.
    if (children.isEmpty()) return
    CascadeList(children, { it.id }, Np.space_14) { child ->
        NcAvatar(child, 134)
    }
}

@Composable
fun NightCityEventsContent(
    repo: FamilyRepository,
    children: List<ChildState>,
    events: List<FamilyEvent>,
    onOpen: (String) -> Unit
) {
    NcKidsStrip(children, 330)
    // The kids strip is still drawn above the empty placeholder.
    if (events.isEmpty()) {
        NcText(tr("Пока ничего", "Nothing yet", "Nada por ahora"), 32, Nc.muted,
            modifier = Modifier.fillMaxWidth().ncPanel().padding(30.np), textAlign = TextAlign.Center)
        return
    }
    val zone = java.time.ZoneId.systemDefault()
    val today = java.time.LocalDate.now()
    // Newest first, grouped by local calendar day
    val grouped = events.sortedByDescending { it.at }.groupBy { java.time.Instant.ofEpochMilli(it.at).atZone(zone).toLocalDate() }
    // groupBy keeps first-seen order, so day sections stay newest first and each day's events stay
    // newest first.
    grouped.forEach { (day, dayEvents) ->
        val title = when {
            day == today -> tr("Сегодня", "Today", "Hoy")
            day == today.minusDays(1) -> tr("Вчера", "Yesterday", "Ayer")
            else -> day.format(java.time.format.DateTimeFormatter.ofPattern("d MMMM", Lang.locale))
        }
        NcTitleText(title, 70, modifier = Modifier.padding(start = 10.np, top = 10.np))
        Column(
            modifier = Modifier.fillMaxWidth().ncCutPanel(0.05f).padding(vertical = 10.np),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            dayEvents.forEachIndexed { index, event ->
                val owner = children.find { child -> child.id == event.childId }
                // Events whose childId matches no child get no avatar, no chevron and cannot be
                // clicked.
                Row(modifier = Modifier.fillMaxWidth()
                    .then(if (event.alarm) Modifier.background(Color(0x55FF0BA7)) else Modifier)
                    .clickable(enabled = owner != null, onClick = { owner?.let { child -> onOpen(child.id) } })
                    .padding(22.np), verticalAlignment = Alignment.CenterVertically) {
                    Box(contentAlignment = Alignment.TopStart, modifier = Modifier.size(84.np)) {
                        owner?.let { child ->
                            val av = remember(child.id, child.avatarVersion, child.avatarRev) {
                                repo.avatar(child.id)
                                    ?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() }
                            }
                            // Null falls back to the cartoon avatar, and an empty avatar string is
                            // passed on as null.
                            if (av != null) Image(av, child.name, modifier = Modifier.size(80.np).clip(CircleShape), contentScale = ContentScale.Crop)
                            else CartoonAvatar(child.avatar.ifEmpty { null }, 80.np)
                        }
                    }
                    NcIcon(
                        if (event.alarm) R.drawable.nc_ic_warning else R.drawable.nc_ic_check,
                        46,
                        if (event.alarm) Color(0xFFFF6FC4) else Nc.mint,
                        modifier = Modifier.padding(start = 18.np)
                    )
                    Column(modifier = Modifier.weight(1f).padding(start = 22.np), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        NcText(event.text, 30, Nc.text, fontWeight = if (event.alarm) FontWeight.Bold else FontWeight.SemiBold, maxLines = 3)
                    }
                    // Formatted in the same zone used for grouping, so the time always falls on
                    // the day of its section header; 24-hour, e.g. 14:05.
                    val hhmm = java.time.format.DateTimeFormatter.ofPattern("HH:mm").format(java.time.Instant.ofEpochMilli(event.at).atZone(zone))
                    NcText(hhmm, 24, Nc.muted, modifier = Modifier.padding(start = 12.np), maxLines = 1)
                    if (owner != null) NcIcon(R.drawable.nc_ic_chevron, 28, modifier = Modifier.padding(start = 10.np))
                }
                // Dividers go only between rows, never after the last one of a day.
                if (index < dayEvents.lastIndex) {
                    SArt(R.drawable.nc_03_notification_divider, Modifier.padding(horizontal = 30.np).fillMaxWidth().height(3.np),
                        scale = ContentScale.FillBounds)
                }
            }
        }
    }
}
