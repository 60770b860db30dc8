/*
 * Draws the parent-mode screen in Compose: a scrolling column with a header, a usage status card,
 * quick controls, alert banners and a list of mode rows, above a bottom bar that stays fixed. All
 * values arrive already formatted as parameters. The composable keeps no state apart from scroll
 * position and reports every tap through its callbacks. Each label comes from tr with Russian,
 * English and Spanish text in that order.
 */
package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import com.telvenix.logic.tr

/**
 * Horizontal inset, in np units, shared by the title, card, buttons, section head and bottom bar
 * so their edges line up; the top bar uses its own 52.
 */
private const val SIDE = 55

/**
 * Maps each Mode to an icon name for AnIcon, with some modes sharing one icon. The when has no
 * else branch, so a new Mode value must get a branch here or this expression stops compiling.
 */
private fun modeIcon(m: Mode): String = when (m) {
    Mode.SCHEDULE -> "clock"
    Mode.LIMIT, Mode.DAILY -> "calendar"
    Mode.APPS -> "phone"
    Mode.INTERNET -> "internet"
    Mode.SCHOOL -> "school"
    Mode.PROTECT, Mode.PAUSE -> "shield"
}

/**
 * usedFrac feeds both the timer ring and the progress bar, so the two always show the same
 * fraction. rows are drawn in list order.
 */
@Composable
fun AnimeParentMode(
    device: String, status: String, restricted: Boolean, usedText: String, usedFrac: Float,
    leftText: String, missingPerms: Boolean, alarm: String?,
    rows: List<NcModeRow>,
    onExit: () -> Unit, onPause: () -> Unit, onAddTime: () -> Unit, onAlarm: () -> Unit,
    onPermissions: () -> Unit,
    onMode: (Mode) -> Unit, onStats: () -> Unit, onSettings: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        // weight(1f) gives the scrolling column only the height left after the bottom bar, so the
        // bottom bar stays on screen while this part scrolls.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            // top bar
            Row(
                Modifier.fillMaxWidth().height(160.np).padding(horizontal = 52.np),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AnMinutlyLogo()
                Spacer(Modifier.weight(1f))
                AnButton(tr("Выйти", "Exit", "Salir"), AnTone.PAPER, Modifier.width(300.np), icon = "lock", onClick = onExit)
            }
            // Thin divider under the top bar, slightly translucent paper colour.
            Box(Modifier.fillMaxWidth().height(3.np).background(An.paper.copy(alpha = 0.85f)))

            AnTitleBlock(
                tr("Режим родителя", "Parent mode", "Modo padres"),
                tr("Личное пространство", "Private space", "Espacio privado"),
                tr("Контроль сегодня — спокойное завтра.", "Control today, calm tomorrow.", "Control hoy, calma mañana."),
                Modifier.padding(start = SIDE.np, top = 40.np, end = SIDE.np),
            )

            // status card
            AnPanel(AnTone.MINT, Modifier.padding(start = SIDE.np, top = 40.np, end = SIDE.np).fillMaxWidth()) {
                Column(Modifier.padding(40.np)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f).padding(end = 20.np)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                AnIcon("phone", size = 50)
                                AnText(device, 36, An.ink, Modifier.padding(start = 16.np), FontWeight.Bold, maxLines = 1)
                            }
                            // Status text is dimmed to inkMuted while restricted is true and wraps
                            // to at most three lines.
                            AnText(
                                status, 30, if (restricted) An.inkMuted else An.ink,
                                Modifier.padding(top = 14.np), maxLines = 3,
                            )
                        }
                        AnTimerRing(usedFrac, usedText, tr("сегодня", "today", "hoy"), sizeDp = 260, strokeDp = 44)
                    }
                    AnProgress(usedFrac, AnTone.MINT, Modifier.padding(top = 26.np))
                    AnText(leftText, 30, An.inkMuted, Modifier.padding(top = 14.np), maxLines = 2)
                }
            }

            // control buttons
            Row(
                Modifier.padding(start = SIDE.np, top = 28.np, end = SIDE.np),
                horizontalArrangement = Arrangement.spacedBy(32.np),
            ) {
                AnButton(tr("Пауза", "Pause", "Pausa"), AnTone.PAPER, icon = "pause", onClick = onPause, modifier = Modifier.weight(1f))
                AnButton(
                    tr("Время к лимиту", "Add to limit", "Añadir al límite"),
                    AnTone.MINT, icon = "plus", onClick = onAddTime, modifier = Modifier.weight(1f),
                )
            }

            // The alarm banner appears only when alarm is non-null, and tapping it calls onAlarm.
            if (alarm != null) {
                AnAlert(alarm, AnTone.PEACH, "warning", onClick = onAlarm)
            }
            // permissions status: missing / granted
            if (missingPerms) {
                // Exactly one permissions banner is shown: a peach warning when permissions are
                // missing, otherwise a mint shield. Both call onPermissions, so the permissions
                // screen can be reached in either state.
                AnAlert(
                    tr("Не хватает разрешений: контроль не работает, пока их не выдать.",
                        "Missing permissions: control doesn't work until they're granted.",
                        "Faltan permisos: el control no funciona hasta concederlos."),
                    AnTone.PEACH, "warning", onClick = onPermissions,
                )
            } else {
                AnAlert(
                    tr("Разрешения выданы: настройки применяются, устройство в безопасности.",
                        "Permissions granted: settings apply, the device is safe.",
                        "Permisos concedidos: los ajustes se aplican."),
                    AnTone.MINT, "shield", onClick = onPermissions,
                )
            }

            AnSectionHead(
                tr("Правила телефона", "Phone rules", "Reglas del teléfono"),
                modifier = Modifier.padding(start = SIDE.np, top = 56.np, end = SIDE.np, bottom = 26.np),
            )
            // Locked rows are drawn at 60% opacity, with a lock icon and " · Premium" appended to
            // their status, but they stay clickable and still call onMode. Rows that are on cycle
            // their tone by list index: 0 is mint, 1 lavender, 2 paper, 3 mint again. Rows that
            // are off are always paper. The index counts every row, so a row at index 4 that is on
            // gets lavender even when row 3 is off.
            rows.forEachIndexed { i, r ->
                Box(Modifier.alpha(if (r.locked) 0.6f else 1f)) {
                    AnMenuRow(
                        title = r.mode.title,
                        sub = r.status + (if (r.locked) " · Premium" else ""),
                        tone = if (r.on) listOf(AnTone.MINT, AnTone.LAVENDER, AnTone.PAPER)[i % 3] else AnTone.PAPER,
                        onClick = { onMode(r.mode) },
                        lead = { AnIcon(if (r.locked) "lock" else modeIcon(r.mode), size = 66) },
                    )
                }
            }
            // Bottom gap so the last row does not sit flush against the bottom bar when scrolled
            // to the end.
            Spacer(Modifier.height(30.np))
        }
        // bottom bar
        Row(
            Modifier.fillMaxWidth().padding(start = SIDE.np, top = 12.np, end = SIDE.np, bottom = 24.np)
                .navigationBarsPadding(),
            horizontalArrangement = Arrangement.spacedBy(32.np),
        ) {
            // The two bottom buttons share the width equally. The navigationBarsPadding on this
            // row lifts them above the system navigation bar.
            AnButton(tr("Статистика", "Statistics", "Estadísticas"), AnTone.PAPER, icon = "chart", onClick = onStats, modifier = Modifier.weight(1f))
            AnButton(tr("Настройки", "Settings", "Ajustes"), AnTone.PAPER, icon = "settings", onClick = onSettings, modifier = Modifier.weight(1f))
        }
    }
}
