/*
 * Draws several screens as composables: an event feed grouped by day, a device card, a row of
 * pairing-code cells and a usage statistics page for one child. Each screen stacks bitmap art
 * drawn by SArt and lays text from tr over it at fixed np offsets and sizes, so any offset change
 * has to be checked against the art. Only the event feed reads from the repository, to fetch
 * avatar bytes. The other composables render only what they are passed. The statistics page keeps
 * the selected week index in Compose state keyed to the child, and statsDay turns that index into
 * the figures shown below the chart.
 */
package com.telvenix.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.telvenix.remote.ChildState
import android.graphics.BitmapFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.remember
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.telvenix.R
import com.telvenix.logic.Lang
import com.telvenix.logic.tr
import com.telvenix.remote.FamilyEvent
import com.telvenix.remote.FamilyRepository
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import com.telvenix.remote.ChildDevice
import androidx.compose.ui.platform.LocalContext
import kotlin.ranges.coerceAtMost
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import com.telvenix.logic.formatDuration
import java.time.LocalDate
import java.time.format.TextStyle
import androidx.compose.runtime.MutableIntState

/** unified scene illustration */
@Composable
private fun SArt(
    @DrawableRes res: Int,
    modifier: Modifier,
    scale: ContentScale = ContentScale.Fit,
    alignment: Alignment = Alignment.Center,
) {
    // The image is decorative: contentDescription is null, so accessibility services skip it. The
    // caller's modifier sets the size, and most callers stretch the art over its box with
    // matchParentSize and FillBounds.
    Image(
        painter = painterResource(res),
        contentDescription = null,
        modifier = modifier,
        alignment = alignment,
        contentScale = scale,
    )
}

/** up to 3 children side by side; nothing is drawn for an empty list */
@Composable
private fun NcKidsStrip(children: List<ChildState>, height: Int) {
    // Returning before the Row means an empty list takes no height, instead of leaving a blank
    // strip of the given height.
    if (children.isEmpty()) return
    // The negative spacing makes neighbouring figures overlap by 60 np. The weights split the row
    // width plus 60 np per gap, so with two children each one gets half the row plus 30 np.
    Row(
        modifier = Modifier.fillMaxWidth().height(height.np),
        horizontalArrangement = Arrangement.spacedBy((-60).np),
        verticalAlignment = Alignment.Top,
    ) {
        // Children beyond the third are dropped, and every figure uses the same thumbs-up pose.
        children.take(3).forEach { kid ->
            NcSceneKid(
                kid, NcPose.THUMBSUP,
                Modifier.weight(1f).fillMaxHeight(),
            )
        }
    }
}

/**
 * Renders the event feed: a strip of up to three children, then one titled panel per local
 * calendar day with a row per event. Tapping a row whose child is known calls onOpen with that
 * child's id.
 */
@Composable
fun NightCityEventsContent(
    repo: FamilyRepository,
    children: List<ChildState>,
    events: List<FamilyEvent>,
    onOpen: (String) -> Unit
) {
    NcKidsStrip(children, 330)
    // With no events, only the placeholder panel is drawn under the kids strip, and the early
    // return skips the zone and date work.
    if (events.isEmpty()) {
        NcText(tr("Пока ничего", "Nothing yet", "Nada por ahora"), 32, Nc.muted,
            modifier = Modifier.fillMaxWidth().ncPanel().padding(30.np), textAlign = TextAlign.Center)
        return
    }
    // The same system zone groups events into days and formats the HH:mm times, so a row's time
    // always matches its day heading. LocalDate.now() also reads the system default zone.
    val zone = java.time.ZoneId.systemDefault()
    val today = java.time.LocalDate.now()
    // Newest first, grouped by local calendar day
    val grouped = events.sortedByDescending { it.at }.groupBy { java.time.Instant.ofEpochMilli(it.at).atZone(zone).toLocalDate() }
    // groupBy keeps the order in which keys first appear, so after the descending sort the panels
    // run newest day first and rows within a day stay newest first. Example: events at 09:00
    // today, 18:00 yesterday and 20:00 today give a Today panel with 20:00 then 09:00, then a
    // Yesterday panel.
    grouped.forEach { (day, dayEvents) ->
        val title = when {
            day == today -> tr("Сегодня", "Today", "Hoy")
            // Any older day, or a later day when an event's timestamp is in the future, falls
            // through to the "d MMMM" pattern in the app's chosen locale.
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
                // Alarm events get a tinted row background, a warning icon with a pink tint and
                // bold text. Other events get a mint check icon and semibold text.
                Row(modifier = Modifier.fillMaxWidth()
                    .then(if (event.alarm) Modifier.background(Color(0x55FF0BA7)) else Modifier)
                    .clickable(enabled = owner != null, onClick = { owner?.let { child -> onOpen(child.id) } })
                    .padding(22.np), verticalAlignment = Alignment.CenterVertically) {
                    // The fixed 84 np box keeps icons and text aligned across rows even when no
                    // avatar is drawn.
                    Box(contentAlignment = Alignment.TopStart, modifier = Modifier.size(84.np)) {
                        owner?.let { child ->
                            val av = remember(child.id, child.avatarVersion, child.avatarRev) {
                                // remember caches the decoded image and repeats the decode only
                                // when the child id or either avatar counter changes. A new upload
                                // is picked up without decoding on every recomposition. Missing
                                // bytes or a failed decode leave av null.
                                repo.avatar(child.id)
                                    ?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() }
                            }
                            // Without a decodable photo, the cartoon avatar receives the child's
                            // avatar string, or null when that string is empty.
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
                        NcText(event.text, 30, Nc.text, weight = if (event.alarm) FontWeight.Bold else FontWeight.SemiBold, maxLines = 3)
                    }
                    // HH:mm is a zero-padded 24-hour format, so 7:05 pm prints as 19:05.
                    val hhmm = java.time.format.DateTimeFormatter.ofPattern("HH:mm").format(java.time.Instant.ofEpochMilli(event.at).atZone(zone))
                    NcText(hhmm, 24, Nc.muted, modifier = Modifier.padding(start = 12.np), maxLines = 1)
                    if (owner != null) NcIcon(R.drawable.nc_ic_chevron, 28, modifier = Modifier.padding(start = 10.np))
                }
                // Dividers go only between rows, so a day with three events draws two.
                if (index < dayEvents.lastIndex) {
                    SArt(R.drawable.nc_03_notification_divider, Modifier.padding(horizontal = 30.np).fillMaxWidth().height(3.np),
                        scale = ContentScale.FillBounds)
                }
            }
        }
    }
}

/** Device card: the framed art with the device's model, status, battery and last report overlaid. */
@Composable
fun NightCityDeviceCard(child: ChildState, d: ChildDevice, onDisconnect: () -> Unit) {
    // A device counts as online when it was last seen less than 5 minutes (300,000 ms) ago. A
    // device seen 4 minutes ago is online; one seen exactly 5 minutes ago is not.
    val online = System.currentTimeMillis() - d.lastSeen < 5 * 60_000
    // Battery is shown only on the most recently seen device.
    val bat = when {
        // The battery level is one value on the child, not one per device. An out-of-range value
        // such as -1 hides it. Otherwise only the device with the greatest lastSeen shows it, and
        // on a tie maxByOrNull picks the first such device in the list.
        child.battery !in 0..100 -> null
        child.devices.maxByOrNull { it.lastSeen }?.id == d.id -> child.battery
        else -> null
    }
    // Children of this Box draw in order: the card art at the back, then the phone illustration,
    // the text column and finally the disconnect button on top.
    Box(
        Modifier.fillMaxWidth().height(620.np),
        contentAlignment = Alignment.TopStart,
    ) {
        SArt(
            R.drawable.nc_04_01_device_card,
            Modifier.matchParentSize(),
            ContentScale.FillBounds,
        )
        SArt(
            R.drawable.nc_04_phone_illustration,
            Modifier.offset(30.np, 40.np).size(220.np, 400.np),
        )
        // The 300 np start offset puts the text to the right of the 220 np wide phone
        // illustration, which starts at 30 np.
        Column(
            Modifier.offset(300.np, 50.np).width(690.np),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            NcDisplay(d.model, 70, maxLines = 2)
            Row(
                Modifier.padding(top = 20.np),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Box(
                    Modifier.size(22.np).clip(CircleShape)
                        .background(if (online) Color(0xFF00EABD) else Nc.offline)
                )
                // An offline device shows the elapsed time from ago instead of the Online label.
                // The label takes the row's leftover width, which keeps the battery text at the
                // right end.
                NcText(
                    if (online) tr("В сети", "Online", "En línea") else ago(d.lastSeen),
                    32,
                    if (online) Color(0xFF00EABD) else Nc.muted,
                    Modifier.padding(start = 16.np).weight(1f),
                    maxLines = 1,
                )
                if (bat != null) {
                    NcText(
                        tr("заряд $bat%", "battery $bat%", "batería $bat%"),
                        28,
                        Color(0xFF00EABD),
                        maxLines = 1,
                    )
                }
            }
            SArt(
                R.drawable.nc_04_device_divider,
                Modifier.padding(vertical = 22.np).fillMaxWidth().height(3.np),
                ContentScale.FillBounds,
            )
            // The last-report line also uses ago(d.lastSeen), so it shows the same elapsed time as
            // an offline status.
            NcText(tr("Последний отчёт", "Last report", "Último informe"), 28, Nc.muted, maxLines = 1)
            Row(
                Modifier.padding(top = 10.np),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                NcIcon(R.drawable.nc_ic_clock, 36)
                NcText(
                    ago(d.lastSeen),
                    34,
                    Nc.text,
                    Modifier.padding(start = 16.np),
                    FontWeight.Bold,
                    maxLines = 1,
                )
            }
        }
        // Disconnect button.
        NcPart(
            R.drawable.nc_04_02_button,
            R.drawable.nc_04_02_button_pressed,
            null,
            Modifier.offset(300.np, 470.np).size(640.np, 95.np),
            onClick = onDisconnect,
        ) {
            NcText(tr("Отключить устройство", "Disconnect", "Desvincular"), 28, Nc.text)
        }
    }
}

/**
 * Shows the pairing code with one character per cell, and each cell takes an equal share of the
 * row width.
 */
@Composable
fun NightCityPairCode(code: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.np), verticalAlignment = Alignment.Top) {
        code.forEachIndexed { i, c ->
            Box(Modifier.weight(1f).height(170.np), contentAlignment = Alignment.Center) {
                val context = LocalContext.current
                // Per-position cell art, falling back to the first cell drawable when none exists
                val cellResId = remember(i) {
                    // Cell art is looked up by a name built from the position. The first character
                    // uses 3, the seventh uses 9, and every later position also uses 9, which
                    // keeps the number in the name to one digit.
                    val number = (i + 3).coerceAtMost(9)
                    val resId = context.resources.getIdentifier(
                        "nc_04_0${number}_pair_code_cell",
                        "drawable",
                        context.packageName
                    )
                    // remember(i) caches the result per position, so the resource lookup runs once
                    // per cell rather than on every recomposition.
                    if (resId != 0) resId else R.drawable.nc_04_03_pair_code_cell
                }
                SArt(cellResId, Modifier.matchParentSize(), ContentScale.FillBounds)
                NcDisplay(c.toString(), 96, textAlign = TextAlign.Center)
            }
        }
    }
}

/* ---------------- STATS ---------------- */

@Composable
fun NightCityStats(
    child: ChildState,
    labels: Map<String, String>,
    premium: Boolean,
    onPremium: () -> Unit,
) {
    // The selection starts at the last week index, which the chart maps to today. It resets when a
    // child with a different id is shown, and tapping a bar writes that bar's index here.
    var sel by remember(child.id) { mutableIntStateOf(child.week.lastIndex) }
    // Every section below reads its title, totals, apps, empty text and school data from this day,
    // so all of them follow the selected bar.
    val day = statsDay(child, sel)
    val s = remember(child) { child }

    Box(Modifier.fillMaxWidth().height(480.np)) {
        SArt(R.drawable.nc_07_01_statistics_hero, Modifier.matchParentSize(), ContentScale.FillBounds)
        NcSceneKid(
            child, NcPose.PHONE,
            Modifier.offset(60.np, 0.np).size(560.np, 480.np),
        )
        Box(
            Modifier.align(Alignment.BottomEnd).padding(end = 30.np, bottom = 30.np)
                .size(300.np, 90.np),
        ) {
            SArt(R.drawable.nc_07_02_button, Modifier.matchParentSize(), ContentScale.FillBounds)
            Row(
                Modifier.matchParentSize().padding(start = 26.np), verticalAlignment = Alignment.CenterVertically,
            ) {
                NcIcon(R.drawable.nc_ic_calendar, 36)
                Spacer(Modifier.width(14.np))
                NcDisplay(day.title, 34)
            }
        }
    }

    Box(Modifier.fillMaxWidth().height(310.np)) {
        SArt(R.drawable.nc_07_03_usage_summary, Modifier.matchParentSize(), ContentScale.FillBounds)
        Column(Modifier.padding(horizontal = 36.np, vertical = 30.np)) {
            NcText(tr("Использование устройства", "Device use", "Uso del dispositivo"), 34, Nc.text,
                weight = FontWeight.Bold, maxLines = 1)
            Row(verticalAlignment = Alignment.Bottom) {
                NcDisplay(formatDuration(day.totalMs), 96, modifier = Modifier.weight(1f))
                // The "of" limit text appears only when the weekday limit is enabled. limitMin is
                // in minutes, so a limit of 90 becomes 5,400,000 ms before formatDuration.
                s.weekday.limitMin.takeIf { s.weekday.limitEnabled }?.let { limit ->
                    NcText(
                        tr("из ${formatDuration(limit * 60000L)}", "of ${formatDuration(limit * 60000L)}", "de ${formatDuration(limit * 60000L)}"),
                        32, color = Nc.muted, maxLines = 1,
                        modifier = Modifier.padding(bottom = 18.np))
                }
            }

            val limitMs = s.weekday.limitMin * 60000L
            Box(
                Modifier.padding(top = 12.np).fillMaxWidth().height(22.np)
                    .clip(RoundedCornerShape(11.np)),
            ) {
                SArt(R.drawable.nc_07_progress_track, Modifier.matchParentSize(), ContentScale.FillBounds)
                // The fill width is the day's total divided by the weekday limit, clamped to 0..1.
                // Using 90 minutes against a 120-minute limit fills 0.75, and anything over the
                // limit fills the track. Because the divisor is at least 1 ms, a zero limit gives
                // a full bar as soon as any time is used.
                Box(
                    Modifier.fillMaxWidth(
                        (day.totalMs.toFloat() / limitMs.coerceAtLeast(1)).coerceIn(0f, 1f)
                    ).fillMaxHeight(),
                ) {
                    SArt(R.drawable.nc_07_progress_fill, Modifier.fillMaxSize(), ContentScale.FillBounds)
                }
            }

            // Shows the model of the most recently seen device. Nothing is drawn when the child
            // has no devices.
            child.devices.maxByOrNull { it.lastSeen }?.let {
                Row(Modifier.padding(top = 16.np), verticalAlignment = Alignment.CenterVertically) {
                    NcIcon(R.drawable.nc_ic_phone, 32, Nc.muted)
                    NcText(it.model, 26, Nc.muted, maxLines = 1,
                        modifier = Modifier.padding(start = 12.np))
                }
            }
        }
    }

    Box(Modifier.fillMaxWidth().height(470.np)) {
        SArt(R.drawable.nc_07_04_weekly_chart, Modifier.matchParentSize(), ContentScale.FillBounds)
        Column(Modifier.matchParentSize().padding(horizontal = 30.np, vertical = 24.np)) {
            NcDisplay(tr("За неделю", "This week", "Esta semana"), 64)
            // The week's largest value sets the scale. The floor of 1 keeps an all-zero or empty
            // week from dividing by zero.
            val top = (child.week.maxOrNull() ?: 1L).coerceAtLeast(1L)
            val today = LocalDate.now()
            Row(
                Modifier.fillMaxWidth().weight(1f).padding(top = 10.np),
                horizontalArrangement = Arrangement.spacedBy(14.np),
                verticalAlignment = Alignment.Bottom,
            ) {
                child.week.forEachIndexed { i, value ->
                    val date = today.minusDays((child.week.size - 1 - i).toLong())
                    Column(
                        Modifier.weight(1f).fillMaxHeight().clickable { sel = i },
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Bottom,
                    ) {
                        NcDisplay(barLabel(value), 24,
                            color = if (i == sel) Nc.magenta else Nc.text,
                            maxLines = 2, textAlign = TextAlign.Center)
                        Spacer(Modifier.height(6.np))
                        // Bar height is the value divided by the week's maximum, times 0.7, so the
                        // tallest bar fills 70% of the column. The 3% minimum keeps zero days
                        // visible. Example: 60 against a maximum of 120 gives 0.35 of the column.
                        Box(
                            Modifier.fillMaxWidth().fillMaxHeight((value.toFloat() / top.toFloat() * 0.7f).coerceAtLeast(0.03f)),
                        ) {
                            SArt(
                                if (i == sel) R.drawable.nc_07_chart_bar_pink
                                else R.drawable.nc_07_chart_bar_cyan,
                                Modifier.fillMaxSize(), ContentScale.FillBounds,
                            )
                        }
                        Spacer(Modifier.height(8.np))
                        // Short weekday names come from the app locale and get their first letter
                        // upper-cased, since some locales return them in lower case.
                        NcText(date.dayOfWeek.getDisplayName(TextStyle.SHORT, Lang.locale).replaceFirstChar { it.uppercase() }, 26,
                            color = if (i == sel) Nc.magenta else Nc.muted,
                            maxLines = 1)
                    }
                }
            }
        }
    }
    NcText(weekHint(), 26, Nc.muted)

    // The English title depends on whether today is selected, matching the Russian and Spanish
    // choices passed to tr below.
    val avgTitle = if (sel == child.week.lastIndex) "Apps today" else "Apps"
    AvgRows(child, premium) {}
    NcDisplay(tr(if (sel == child.week.lastIndex) "Приложения сегодня" else "Приложения",
        avgTitle, if (sel == child.week.lastIndex) "Apps hoy" else "Apps"), 64)

    // When the selected day has no apps, the day's own empty text is shown in a panel and the loop
    // below draws nothing.
    if (day.apps.isEmpty()) {
        NcText(day.emptyText, 28, Nc.muted, maxLines = 3,
            modifier = Modifier
                .fillMaxWidth()
                .ncPanel()
                .padding(26.np))
    }
    // The largest app sets the scale, so its bar fills the full width and the others are
    // proportional. An app with 30 minutes next to a top app with 60 fills half.
    val maxApp = day.apps.maxOfOrNull { it.second }?.toFloat() ?: 1f
    day.apps.forEachIndexed { idx, (pkg, ms) ->
        Column(
            Modifier
                .fillMaxWidth()
                .ncCutPanel(frac = 0.12f)
                .padding(horizontal = 26.np, vertical = 14.np),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                NcText(labels[pkg] ?: pkg, 30, Nc.text, maxLines = 1, modifier = Modifier.weight(1f))
                NcDisplay(formatDuration(ms), 40)
            }
            Box(
                Modifier.padding(top = 8.np).fillMaxWidth().height(10.np)
                    .clip(RoundedCornerShape(5.np)),
            ) {
                SArt(R.drawable.nc_07_progress_track, Modifier.matchParentSize(), ContentScale.FillBounds)
                Box(Modifier.fillMaxWidth(
                    ms.toFloat() / maxApp,
                ).fillMaxHeight()) {
                    // The fill art alternates by row: even indexes are pink, odd indexes use the
                    // progress fill.
                    SArt(
                        if (idx % 2 == 0) R.drawable.nc_07_chart_bar_pink
                        else R.drawable.nc_07_progress_fill,
                        Modifier.fillMaxSize(), ContentScale.FillBounds,
                    )
                }
            }
        }
    }

    // The school section appears only when the selected day has school data. Its total is shown
    // even when it lists no apps.
    day.school?.let { sc ->
        NightCitySection(schoolTitle(sc)) {
            Row(verticalAlignment = Alignment.Top) {
                NcText(tr("Всего", "Total", "Total"), 30, Nc.text, modifier = Modifier.weight(1f),
                    maxLines = 1)
                NcDisplay(formatDuration(sc.totalMs), 40)
            }
            if (sc.apps.isEmpty())
                NcText(schoolEmptyText(), 28, Nc.muted, maxLines = 2)
            sc.apps.forEach { (p, ms) ->
                Row(verticalAlignment = Alignment.Top) {
                    NcText(labels[p] ?: p, 28, Nc.text, maxLines = 1, modifier = Modifier.weight(1f))
                    NcText(formatDuration(ms), 28, Nc.muted, maxLines = 1)
                }
            }
        }
    }

    // Without premium, a lock for the monthly average and comparison is added at the end of the
    // page, with onPremium passed to it.
    if (!premium) PremiumLock(
        tr("Среднее за месяц и сравнение", "Monthly average and comparison", "Media mensual y comparación"),
        onPremium,
    )
}

// Selected-index accessors for the stats section; the tap handler stores the tapped index.
private fun onStatsSelectionTap(index: Int, sel: MutableIntState) = writeSelection(sel, index)

/**
 * Reading intValue during composition subscribes the caller to later changes of the index.
 */
private fun readSelection(sel: MutableIntState): Int = sel.intValue

/**
 * Writing intValue schedules recomposition for every composable that read this state holder.
 */
private fun writeSelection(sel: MutableIntState, i: Int) { sel.intValue = i }
