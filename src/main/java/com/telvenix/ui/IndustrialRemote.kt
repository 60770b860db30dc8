/*
 * Draws a parent's remote-control screen for one child with Jetpack Compose, built from a
 * FamilyRepository, a ChildState and that child's RemoteControlSettings. The code never changes
 * settings itself: every tap is passed to a callback from the caller, such as onBack, openMode or
 * onAddTime, which then navigates or acts. IndustrialChildRemote reads the settings and the
 * child's devices once per composition, then lays out a scrolling column and a fixed bottom dock.
 * IndOutlineRow and IndModeRow are shared row builders, and indModeIcon picks a drawable for each
 * Mode. All visible text comes from tr with Russian, English and Spanish variants.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.telvenix.R
import com.telvenix.logic.Rules
import com.telvenix.logic.Status
import com.telvenix.logic.formatDuration
import com.telvenix.logic.formatUsed
import com.telvenix.logic.tr
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyRepository
import com.telvenix.remote.RemoteControlSettings

/**
 * Главный экран пульта ребёнка: шапка, панель времени, паузы и добавления времени,
 * предупреждения, задания, список режимов и нижний док.
 */
@Composable
fun IndustrialChildRemote(
    repo: FamilyRepository,
    child: ChildState,
    s: RemoteControlSettings,
    refresh: Int,
    premium: Boolean,
    onBack: () -> Unit,
    onProfile: () -> Unit,
    onTasks: () -> Unit,
    onPreview: () -> Unit,
    openMode: (Mode) -> Unit,
    onPremium: () -> Unit,
    onDevices: () -> Unit,
    onStats: () -> Unit,
    onAddTime: () -> Unit,
) {
    // The panel below shows the limit block only when this plan has its limit turned on.
    val plan = s.todayPlan
    // Picks the device with the largest lastSeen as the child's current phone. The result is null
    // when the child has no devices.
    val device = child.devices.maxByOrNull { it.lastSeen }
    // A device counts as online if it was seen less than 5 minutes (300,000 ms) ago. For example,
    // seen 4 minutes ago gives 240,000 < 300,000, so it is online; seen 6 minutes ago falls to the
    // ago() text. The check reads the clock only while composing, so the status changes only on
    // recomposition.
    val online = device != null && System.currentTimeMillis() - device.lastSeen < 5 * 60_000L
    // collectAsState subscribes to the repository's children, so the number badge recomposes when
    // that list changes.
    val children = repo.children.collectAsState().value
    // Gives a 1-based position for the badge. indexOfFirst returns -1 when the child is missing,
    // so the sum is 0 and the badge is skipped.
    val index = children.indexOfFirst { it.id == child.id } + 1

    // The outer column splits the screen between a weighted scrolling column and the dock after
    // it, so the dock stays pinned at the bottom.
    Column(
        Modifier.fillMaxSize().background(Ind.ivory),
    ) {
        // Контент между шапкой и доком прокручивается.
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 26.ip),
        ) {
            Row(
                Modifier.fillMaxWidth().padding(top = 14.ip, bottom = 12.ip),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The back target is 48dp for touch. The chevron is mirrored with scaleX = -1 so
                // that it points backward.
                Box(
                    Modifier
                        .size(48.dp)
                        .clickable(onClick = onBack)
                        .semantics(mergeDescendants = false) { contentDescription = tr("Назад", "Back", "Atrás") },
                    contentAlignment = Alignment.Center,
                ) { IndChevron(Ind.ink, 40, Modifier.graphicsLayer(scaleX = -1f)) }
                Spacer(Modifier.width(30.ip))
                // weight with fill = false lets a long name shrink to one line without taking
                // space it doesn't need from the status text.
                IndDisplay(child.name, 100, color = Ind.ink, modifier = Modifier.weight(1f, fill = false), maxLines = 1)
                Spacer(Modifier.width(26.ip))
                // The status dot is lime only when online; no device and a stale device both get
                // the offline colour.
                Box(Modifier.size(26.ip).background(if (online) Ind.lime else Ind.offline, CircleShape))
                Spacer(Modifier.width(14.ip))
                // The three-way status puts "not connected" first, because device is null when the
                // list is empty. Only after that check can device.lastSeen be read safely.
                IndText(
                    when {
                        device == null -> tr("Не подключён", "Not connected", "Sin conectar")
                        online -> tr("В сети", "Online", "En línea")
                        else -> ago(device.lastSeen)
                    },
                    32,
                    Ind.ink,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                )
                // The profile button reaches the same onProfile callback as the photo menu below.
                Box(
                    Modifier
                        .size(48.dp)
                        .clickable(onClick = onProfile)
                        .semantics(mergeDescendants = false) { contentDescription = tr("Профиль ребёнка", "Child profile", "Perfil del hijo") },
                    contentAlignment = Alignment.Center,
                ) { IndDots(3, Ind.ink, true, dotPx = 9) }
            }

            // Панель: номер ребёнка, портрет и время за сегодня.
            Column(
                Modifier.fillMaxWidth().clip(IndCut(30.ip)).background(Ind.panel),
            ) {
                // IntrinsicSize.Min sizes the row to its tallest child, so the lime strip's
                // fillMaxHeight spans the whole panel height and not just its own text.
                Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
                    Column(
                        Modifier.width(47.ip).fillMaxHeight().background(Ind.lime).padding(top = 14.ip),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        if (index > 0) {
                            // "%02d" pads the position to two digits: index 3 shows "03", and 12
                            // shows "12". clearAndSetSemantics hides this decorative number and
                            // the slashes from screen readers.
                            IndDisplay("%02d".format(index), 44, color = Ind.ink, modifier = Modifier.clearAndSetSemantics {}, maxLines = 1)
                        }
                        IndDisplay("///", 26, color = Ind.ink, modifier = Modifier.clearAndSetSemantics {}, maxLines = 1)
                    }
                    // ChildPhotoMenu hands its content an open callback, and tapping the portrait
                    // calls it.
                    ChildPhotoMenu(repo, child, onProfile) { open ->
                        IndPortrait(
                            repo,
                            child,
                            Modifier
                                .padding(start = 12.ip, top = 18.ip)
                                .width(313.ip)
                                .heightIn(min = 421.ip)
                                .clickable(onClick = open),
                        )
                    }
                    Column(
                        Modifier
                            .weight(1f)
                            .padding(start = 30.ip, end = 22.ip, top = 30.ip, bottom = 10.ip),
                    ) {
                        if (plan.limitEnabled) {
                            // The full allowance in milliseconds includes today's bonus. For
                            // example, limit 60 min and bonus 15 min give 75 × 60,000 = 4,500,000
                            // ms.
                            val total = (plan.limitMin + s.bonusTodayMin) * 60_000L
                            IndText(tr("Осталось", "Left", "Queda"), 28, Ind.onPanel)
                            IndBigTime(formatDuration(s.remainingMs), Ind.onPanel)
                            // With a bonus, the base limit and the bonus are formatted separately
                            // and joined with " + ", so the parent can see where the extra time
                            // came from.
                            val limitText = if (s.bonusTodayMin > 0) {
                                formatDuration(plan.limitMin * 60_000L) + " + " + formatDuration(s.bonusTodayMin * 60_000L)
                            } else {
                                formatDuration(plan.limitMin * 60_000L)
                            }
                            IndText(tr("из $limitText", "of $limitText", "de $limitText"), 28, Ind.onPanel, maxLines = 1)
                            // The bar shows remaining time over total time: 2,250,000 of 4,500,000
                            // ms fills half. A total of 0, for example limit 0 with no bonus,
                            // would divide by zero, so it draws an empty bar instead.
                            IndBar(
                                if (total > 0L) s.remainingMs.toFloat() / total else 0f,
                                modifier = Modifier.fillMaxWidth().padding(top = 16.ip),
                            )
                            IndRule(Modifier.padding(vertical = 22.ip))
                        }
                        IndText(tr("Использовано", "Used", "Usado"), 28, Ind.onPanel)
                        IndBigTime(formatUsed(s.usedTodayMs), Ind.onPanel)
                        // A time restriction is not highlighted while paused. The headline turns
                        // yellow when a restriction applies or tamper lock is on; otherwise it
                        // stays muted.
                        val restricted = !s.isPaused && Rules.timeRestricted(s)
                        IndText(
                            Status.headline(s, true),
                            24,
                            if (restricted || s.tamperLock) Ind.yellow else Ind.panelMuted,
                            modifier = Modifier.padding(top = 8.ip),
                            maxLines = 3,
                        )
                    }
                }

                Row(
                    Modifier.fillMaxWidth().padding(start = 20.ip, end = 20.ip, top = 18.ip, bottom = 20.ip),
                    horizontalArrangement = Arrangement.spacedBy(14.ip),
                ) {
                    // Weights 400 and 440 share the row's width after the 14-unit gap in a 400:440
                    // ratio, about 48% to 52%. This button does not pause anything; it opens
                    // Mode.PAUSE, and its border turns lime while a pause is running.
                    Row(
                        Modifier
                            .weight(400f)
                            .heightIn(min = 100.ip)
                            .clip(IndCut(16.ip))
                            .border(2.dp, if (s.isPaused) Ind.lime else Ind.line, IndCut(16.ip))
                            .clickable { openMode(Mode.PAUSE) }
                            .padding(horizontal = 22.ip),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        IndIcon(R.drawable.ind_ic_pause, 50, color = if (s.isPaused) Ind.lime else Ind.onPanel)
                        Spacer(Modifier.width(18.ip))
                        IndDisplay(
                            if (s.isPaused) tr("Пауза идёт", "Paused", "En pausa") else tr("Пауза", "Pause", "Pausa"),
                            40,
                            color = Ind.onPanel,
                            modifier = Modifier.weight(1f),
                            maxLines = 1,
                        )
                    }
                    // The add-time button passes its tap to onAddTime; the amount is chosen
                    // elsewhere.
                    Row(
                        Modifier
                            .weight(440f)
                            .heightIn(min = 100.ip)
                            .clip(IndCut(16.ip))
                            .background(Ind.lime)
                            .clickable(onClick = onAddTime)
                            .padding(horizontal = 22.ip),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        IndIcon(R.drawable.ind_ic_clock_bold, 56, color = Ind.ink)
                        Spacer(Modifier.width(16.ip))
                        IndDisplay(tr("Добавить время", "Add time", "Añadir tiempo"), 40, color = Ind.ink, modifier = Modifier.weight(1f), maxLines = 2)
                    }
                }
            }

            Spacer(Modifier.height(14.ip))

            // The stripe appears only when the child has no devices at all, and its tap goes to
            // onDevices to show the pairing code.
            if (child.devices.isEmpty()) {
                IndAlarmStripe(
                    tr("Телефон ещё не подключён — показать код", "Phone not connected yet — show the code", "El teléfono aún no está conectado: mostrar el código"),
                    Modifier.padding(bottom = 14.ip),
                    onDevices,
                )
            }
            // An active tamper lock takes priority over the count of logged changes. Both messages
            // open Mode.PROTECT.
            if (s.tamperLock || s.tamperLog.isNotEmpty()) {
                val text = if (s.tamperLock) {
                    tr("Телефон ждёт вас: выключили защиту", "The phone is waiting for you: protection was turned off", "El teléfono te espera: se desactivó la protección")
                } else {
                    tr("Изменения в защите: ${s.tamperLog.size}", "Protection changes: ${s.tamperLog.size}", "Cambios en la protección: ${s.tamperLog.size}")
                }
                IndAlarmStripe(text, Modifier.padding(bottom = 14.ip)) { openMode(Mode.PROTECT) }
            }
            // The Premium offer appears only to users who are not premium.
            if (!premium) {
                IndOutlineRow(
                    R.drawable.ind_ic_crown,
                    tr("Менять настройки с вашего телефона — Premium", "Change settings from your phone — Premium", "Cambiar ajustes desde tu teléfono: Premium"),
                    onPremium,
                )
            }

            // The count is computed during composition and sets the badge, which is shown only
            // when the count is above zero.
            val tasksPending = tasksPending(repo, child)

            // Блок заданий: панель на всю ширину со счётчиком ожидающих решения.
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 125.ip)
                    .clip(IndCut(26.ip))
                    .background(Ind.panel)
                    .clickable(onClick = onTasks)
                    .padding(horizontal = 50.ip),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IndIcon(R.drawable.ind_ic_clipboard, 56, color = Ind.onPanel)
                Spacer(Modifier.width(48.ip))
                IndDisplay(tr("Задания и баллы", "Tasks and points", "Tareas y puntos"), 42, color = Ind.onPanel, modifier = Modifier.weight(1f), maxLines = 2)
                if (tasksPending > 0) {
                    // Semantics give the badge a spoken description with the number of items
                    // waiting.
                    Box(
                        Modifier
                            .size(72.ip)
                            .background(Ind.lime, CircleShape)
                            .semantics(mergeDescendants = false) { contentDescription = tr("Ждут решения: $tasksPending", "Waiting: $tasksPending", "Esperan: $tasksPending") },
                        contentAlignment = Alignment.Center,
                    ) { IndDisplay(tasksPending.toString(), 40, color = Ind.ink, maxLines = 1) }
                }
                Spacer(Modifier.width(22.ip))
                IndChevron(Ind.onPanel)
            }

            Spacer(Modifier.height(14.ip))
            // Passed as a named argument because it is IndOutlineRow's last parameter; tapping it
            // calls onPreview.
            IndOutlineRow(R.drawable.ind_ic_eye, tr("Глазами ребёнка", "Through your child’s eyes", "Con los ojos de tu hijo"), onClick = onPreview)

            // Список режимов единым блоком, разделённый тонкими линиями.
            val modes = listOf(Mode.DAILY, Mode.SCHEDULE, Mode.LIMIT, Mode.APPS, Mode.INTERNET, Mode.PROTECT)
                .filter { !(premium && it == Mode.DAILY) }
            // The list leaves out SCHOOL and PAUSE (pause has its own button above), and premium
            // users also lose DAILY. A divider goes before every row except the first. Only the
            // second value of modeStatus is shown. Locked rows stay clickable and still call
            // openMode.
            modes.forEachIndexed { i, mode ->
                if (i > 0) Box(Modifier.fillMaxWidth().padding(horizontal = 12.ip).height(1.dp).background(Ind.ink.copy(alpha = 0.18f)))
                val value = modeStatus(s, mode).second
                IndModeRow(mode, value, locked = mode.premiumOnly && !premium, onClick = { openMode(mode) })
            }
            Spacer(Modifier.height(20.ip))
        }

        // Нижний док: статистика и устройства.
        Row(
            Modifier.fillMaxWidth().padding(start = 26.ip, end = 26.ip, top = 12.ip, bottom = 14.ip),
            horizontalArrangement = Arrangement.spacedBy(15.ip),
            verticalAlignment = Alignment.Top,
        ) {
            // Both dock buttons have equal weight, so each takes half the width left after the
            // 15-unit gap.
            IndDockButton(tr("Статистика", "Statistics", "Estadísticas"), R.drawable.ind_ic_stats, dark = true, badge = false, modifier = Modifier.weight(1f), onClick = onStats)
            IndDockButton(tr("Устройства", "Devices", "Dispositivos"), R.drawable.ind_ic_phone, dark = true, badge = false, modifier = Modifier.weight(1f), onClick = onDevices)
        }
    }
}

/**
 * Builds a full-width outlined row with an icon, a title of up to two lines and a chevron, where
 * the whole row calls onClick. The modifier order matters: the bottom padding comes before clip
 * and border, so the gap between rows falls outside the outline. The inner padding comes after
 * clickable, so taps on the padded area still count.
 */
@Composable
private fun IndOutlineRow(icon: Int, title: String, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(bottom = 14.ip)
            .heightIn(min = 100.ip)
            .clip(IndCut(22.ip))
            .border(1.5.dp, Ind.ink.copy(alpha = 0.6f), IndCut(22.ip))
            .clickable(onClick = onClick)
            .padding(horizontal = 34.ip, vertical = 12.ip),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IndIcon(icon, 56, color = Ind.ink)
        Spacer(Modifier.width(40.ip))
        IndDisplay(title, 40, color = Ind.ink, modifier = Modifier.weight(1f), maxLines = 2)
        IndChevron(Ind.ink)
    }
}

/**
 * The when has no else, so it must list every Mode constant. Adding a new Mode will not compile
 * until it gets an icon here.
 */
private fun indModeIcon(mode: Mode): Int = when (mode) {
    Mode.DAILY -> R.drawable.ind_ic_hourglass
    Mode.SCHEDULE -> R.drawable.ind_ic_alarm
    Mode.LIMIT -> R.drawable.ind_ic_limit
    Mode.APPS -> R.drawable.ind_ic_apps
    Mode.INTERNET -> R.drawable.ind_ic_globe
    Mode.SCHOOL -> R.drawable.ind_ic_book
    Mode.PAUSE -> R.drawable.ind_ic_pause
    Mode.PROTECT -> R.drawable.ind_ic_shield_check
}

/** Строка режима: иконка, название, значение и шеврон. */
@Composable
private fun IndModeRow(mode: Mode, value: String, locked: Boolean, onClick: () -> Unit) {
    // clickable comes before the padding, so the whole row, padding included, is one touch target
    // for onClick.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 86.ip)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.ip, vertical = 10.ip),

        verticalAlignment = Alignment.CenterVertically,
    ) {
        IndIcon(indModeIcon(mode), 56, color = Ind.ink)
        Spacer(Modifier.width(44.ip))
        IndText(mode.title, 30, Ind.ink, modifier = Modifier.weight(1f), maxLines = 2)
        Spacer(Modifier.width(12.ip))
        // The lock icon appears only on locked rows, between the title and the value, with its own
        // end padding.
        if (locked) IndIcon(R.drawable.ind_ic_lock, 34, color = Ind.muted, modifier = Modifier.padding(end = 10.ip))
        // The value has weight 1.1 against the title's 1, which gives it slightly more of the free
        // width. It is right-aligned so values line up at the chevron side.
        IndText(value, 28, Ind.muted, modifier = Modifier.weight(1.1f), maxLines = 2, align = TextAlign.End)
        Spacer(Modifier.width(22.ip))
        IndChevron(Ind.ink)
    }
}
