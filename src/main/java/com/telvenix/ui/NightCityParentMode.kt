/*
 * Builds the parent-mode screen: a scrolling column with a header, a device time summary card,
 * alert and permission cards and one row per mode, and below it a dock with two buttons that stays
 * in place. It holds no state of its own except the scroll position. Every text, fraction and flag
 * arrives as a parameter, and every tap is passed on through a callback. Each mode row gets its
 * background and icon from ncModePart, and ncPressed turns that background into its pressed
 * variant, so the two mappings must be changed together. NcStatusCard and NcDock are thin wrappers
 * around NcPart.
 */
package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import com.telvenix.R
import com.telvenix.logic.tr

// Row background drawable and icon for each mode
private fun ncModePart(mode: Mode): Pair<Int, Int> = when (mode) {
    // The when has no else branch, so it must cover every Mode value, and a new Mode entry will
    // not compile until it gets a case here.
    Mode.SCHEDULE -> R.drawable.nc_25_06_menu_clock to R.drawable.nc_ic_clock
    // LIMIT and DAILY share the calendar artwork, so the two rows look alike apart from their
    // title and status text.
    Mode.LIMIT, Mode.DAILY -> R.drawable.nc_25_07_menu_calendar to R.drawable.nc_ic_calendar
    Mode.APPS -> R.drawable.nc_25_08_menu_phone to R.drawable.nc_ic_phone
    Mode.INTERNET -> R.drawable.nc_25_09_menu_globe to R.drawable.nc_ic_globe
    Mode.SCHOOL -> R.drawable.nc_25_10_menu_school to R.drawable.nc_ic_school
    // PROTECT and PAUSE both use the shield background, and ncPressed reaches that background's
    // pressed variant through its else branch.
    Mode.PROTECT, Mode.PAUSE -> R.drawable.nc_25_11_menu_shield to R.drawable.nc_ic_shield
}

// Pressed-state variant of a row background drawable
private fun ncPressed(normal: Int): Int = when (normal) {
    // Each case must match a background that ncModePart returns. Any other id, the shield
    // included, falls through to the shield's pressed variant, so a new background needs its own
    // case here.
    R.drawable.nc_25_06_menu_clock -> R.drawable.nc_25_06_menu_clock_pressed
    R.drawable.nc_25_07_menu_calendar -> R.drawable.nc_25_07_menu_calendar_pressed
    R.drawable.nc_25_08_menu_phone -> R.drawable.nc_25_08_menu_phone_pressed
    R.drawable.nc_25_09_menu_globe -> R.drawable.nc_25_09_menu_globe_pressed
    R.drawable.nc_25_10_menu_school -> R.drawable.nc_25_10_menu_school_pressed
    else -> R.drawable.nc_25_11_menu_shield_pressed
}

/**
 * This composable reads nothing itself; the caller supplies the device name, status, usage
 * fraction and texts, the alarm, the permission flag and the list of rows.
 */
@Composable
fun NightCityParentMode(
    device: String,
    status: String,
    restricted: Boolean,
    usedText: String,
    usedFrac: Float,
    leftText: String,
    missingPerms: Boolean,
    alarm: String?,
    rows: List<NcModeRow>,
    onExit: () -> Unit,
    onPause: () -> Unit,
    onAddTime: () -> Unit,
    onAlarm: () -> Unit,
    onPermissions: () -> Unit,
    onMode: (Mode) -> Unit,
    onStats: () -> Unit,
    onSettings: () -> Unit,
) {
    // The scrolling column takes weight(1f), so it fills the height left over after the dock row
    // is measured, and the dock stays pinned at the bottom instead of scrolling away.
    Column(Modifier.fillMaxSize()) {
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            // The header is a Box with a fixed height of 500. Its children are stacked and placed
            // only by their offsets, so moving one element means editing its offset values.
            Box(Modifier.fillMaxWidth().height(500.np)) {
                Row(
                    Modifier
                        .offset(50.np, 10.np),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painterResource(R.drawable.ic_minutly_symbol),
                        null,
                        Modifier.size(62.np),
                    )
                    Spacer(Modifier.width(18.np))
                    NcText("Minutly", 38, weight = FontWeight.ExtraBold, maxLines = 1)
                }
                // The content lambda of NcPart runs in a BoxScope, as its use of align and
                // matchParentSize elsewhere shows. Here the exit button is placed absolutely at
                // 790 across and sized 260 by 85.
                NcPart(
                    normal = R.drawable.nc_25_01_button,
                    pressed = R.drawable.nc_25_01_button_pressed,
                    null,
                    modifier = Modifier
                        .offset(790.np, 10.np)
                        .size(260.np, 85.np),
                    onClick = onExit,
                ) {
                    NcText(tr("ВЫЙТИ", "EXIT", "SALIR"), 20, Nc.text)
                }
                // The title is passed as two separate translated parts, the first one carrying its
                // own trailing space.
                NcTitleText(
                    tr("Режим ", "Parent ", "Modo "),
                    tr("родителя", "mode", "padres"),
                    120,
                    Modifier
                        .offset(52.np, 140.np)
                        .padding(end = 30.np),
                )
                // uppercase() runs after tr, so the chosen translation is capitalised at display
                // time rather than stored in capitals.
                NcText(
                    tr(
                        "контроль сегодня — спокойное завтра",
                        "control today — calm tomorrow",
                        "control hoy, calma mañana",
                    ).uppercase(),
                    24,
                    Color(0xFFB4C8EC),
                    Modifier
                        .offset(66.np, 320.np),
                    weight = FontWeight.Medium,
                    maxLines = 1,
                )
            }
            // The summary card is a fixed 530 high. Its background is stretched with FillBounds to
            // the padded width, and every child is placed by an offset inside it.
            Box(
                Modifier
                    .padding(horizontal = 25.np)
                    .fillMaxWidth()
                    .height(530.np),
            ) {
                Image(
                    painterResource(R.drawable.nc_25_02_device_time_summary),
                    null,
                    Modifier.matchParentSize(),
                    contentScale = ContentScale.FillBounds,
                )
                NcIcon(R.drawable.nc_ic_phone, 64, Nc.magenta, Modifier.offset(40.np, 50.np))
                Column(Modifier.offset(150.np, 45.np).width(560.np)) {
                    NcText(device, 42, weight = FontWeight.Bold, maxLines = 1)
                    // The status colour depends only on restricted, not on the status text, and up
                    // to two lines are shown.
                    NcText(
                        "● $status",
                        28,
                        if (restricted) Color(0xFFFF6FC4) else Nc.mint,
                        maxLines = 2,
                    )
                }
                // The ring receives usedFrac unclamped, while the bar below clamps it, so any
                // range limiting for the ring is up to NcTimeRing.
                NcTimeRing(
                    usedFrac,
                    usedText,
                    null,
                    260,
                    Modifier.offset(745.np, 40.np),
                    54,
                )
                // Clipping the outer Box rounds both the track and the fill, so the fill needs no
                // shape of its own.
                Box(
                    Modifier
                        .offset(40.np, 275.np)
                        .size(625.np, 24.np)
                        .clip(RoundedCornerShape(12.np)),
                ) {
                    Image(
                        painterResource(R.drawable.nc_25_progress_track),
                        null,
                        Modifier.matchParentSize(),
                        contentScale = ContentScale.FillBounds,
                    )
                    // The fill width is a clamped share of the 625-wide track: usedFrac 0.4 gives
                    // 250, 1.3 gives the full 625, and a negative value gives width 0.
                    Image(
                        painterResource(R.drawable.nc_25_progress_fill),
                        null,
                        Modifier
                            .fillMaxWidth(usedFrac.coerceIn(0f, 1f))
                            .height(24.np),
                        contentScale = ContentScale.FillBounds,
                    )
                }
                NcText(
                    leftText,
                    30,
                    Nc.text,
                    Modifier.offset(40.np, 330.np).width(680.np),
                    maxLines = 1,
                )
                // Both buttons have weight(1f), so they split the row width equally after the 15
                // spacing and the end padding.
                Row(
                    Modifier
                        .offset(15.np, 405.np)
                        .fillMaxWidth()
                        .padding(end = 15.np),
                    horizontalArrangement = Arrangement.spacedBy(15.np),
                ) {
                    NcPart(
                        R.drawable.nc_25_03_button,
                        R.drawable.nc_25_03_button_pressed,
                        null,
                        Modifier.weight(1f).height(100.np),
                        onClick = onPause,
                    ) {
                        NcText(tr("ПАУЗА", "PAUSE", "PAUSA"), 30, Nc.text)
                    }
                    NcPart(
                        R.drawable.nc_25_04_button,
                        R.drawable.nc_25_04_button_pressed,
                        null,
                        Modifier.weight(1f).height(100.np),
                        onClick = onAddTime,
                    ) {
                        // The label always reads ten minutes, but the amount actually added
                        // depends on onAddTime.
                        NcText(tr("+10 МИНУТ", "+10 MIN", "+10 MIN"), 30, Nc.text)
                    }
                }
            }
            // The alarm card is shown only when alarm is set. Its subtitle is null, so it uses the
            // shorter 120 height and the alarm text becomes the title.
            if (alarm != null) {
                NcStatusCard(alarm, null, R.drawable.nc_ic_warning, Color(0xFFFF6FC4), onAlarm)
            }
            // One of the two permission cards is always shown. Both open onPermissions, and only
            // the text, icon and colour change.
            if (missingPerms) {
                NcStatusCard(
                    tr("Не хватает разрешений", "Missing permissions", "Faltan permisos"),
                    tr(
                        "Контроль не работает, пока их не выдать.",
                        "Control doesn't work until they're granted.",
                        "El control no funciona hasta concederlos.",
                    ),
                    R.drawable.nc_ic_warning,
                    Color(0xFFFF6FC4),
                    onPermissions,
                )
            } else {
                NcStatusCard(
                    tr("Разрешения выданы", "Permissions granted", "Permisos concedidos"),
                    tr(
                        "Текущие настройки применяются, устройство в безопасности.",
                        "Current settings apply, the device is safe.",
                        "Los ajustes se aplican, el dispositivo está seguro.",
                    ),
                    R.drawable.nc_ic_shield,
                    Nc.mint,
                    onPermissions,
                )
            }
            Spacer(Modifier.height(20.np))
            // Rows are drawn in list order, with no sorting or deduplication, so a mode listed
            // twice shows twice.
            rows.forEach { row ->
                val (normal, icon) = ncModePart(row.mode)
                NcPart(
                    normal,
                    ncPressed(normal),
                    null,
                    Modifier
                        .padding(horizontal = 38.np, vertical = 6.np)
                        .fillMaxWidth()
                        .height(122.np),
                    onClick = { onMode(row.mode) },
                ) {
                    // A locked row is only dimmed to 0.55 alpha; its onClick is unchanged, so
                    // tapping it still calls onMode with that mode.
                    Row(
                        Modifier
                            .matchParentSize()
                            .padding(start = 34.np, end = 50.np)
                            .alpha(if (row.locked) 0.55f else 1f),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // row.on sets both the icon colour and the status colour: magenta and cyan
                        // when on, muted for both when off.
                        NcIcon(icon, 46, if (row.on) Nc.magenta else Nc.muted)
                        Column(Modifier.weight(1f).padding(start = 36.np)) {
                            NcDisplay(row.mode.title, 38, maxLines = 1)
                            NcText(
                                row.status,
                                24,
                                if (row.on) Nc.cyan else Nc.muted,
                                maxLines = 1,
                            )
                        }
                        // The trailing icon switches between a lock at size 36 and a chevron at
                        // size 30, based on row.locked.
                        NcIcon(
                            if (row.locked) R.drawable.nc_ic_lock else R.drawable.nc_ic_chevron,
                            if (row.locked) 36 else 30,
                            Nc.muted,
                        )
                    }
                }
            }
            Spacer(Modifier.height(20.np))
        }
        // The dock sits outside the scrolling column, and navigationBarsPadding adds inset padding
        // below it for the system navigation bar.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 30.np, end = 30.np, top = 12.np, bottom = 24.np)
                .navigationBarsPadding(),
            horizontalArrangement = Arrangement.spacedBy(10.np),
        ) {
            NcDock(
                tr("Статистика", "Statistics", "Estadísticas"),
                R.drawable.nc_ic_chart,
                R.drawable.nc_25_12_button,
                R.drawable.nc_25_12_button_pressed,
                Modifier.weight(1f),
                onStats,
            )
            NcDock(
                tr("Настройки", "Settings", "Ajustes"),
                R.drawable.nc_ic_settings,
                R.drawable.nc_25_13_button,
                R.drawable.nc_25_13_button_pressed,
                Modifier.weight(1f),
                onSettings,
            )
        }
    }
}

/**
 * Renders a tappable card with an icon, a title and an optional subtitle. A non-null text makes
 * the card 175 high with up to two muted lines, and a null text leaves a 120-high card with the
 * title only.
 */
@Composable
private fun NcStatusCard(
    title: String,
    text: String?,
    icon: Int,
    color: Color,
    onClick: () -> Unit,
) {
    NcPart(
        R.drawable.nc_25_05_permissions_status,
        R.drawable.nc_25_05_permissions_status_pressed,
        null,
        Modifier
            .padding(horizontal = 30.np, vertical = 8.np)
            .fillMaxWidth()
            .height(if (text != null) 175.np else 120.np),
        onClick = onClick,
    ) {
        Row(
            Modifier
                .matchParentSize()
                .padding(start = 40.np, end = 50.np),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            NcIcon(icon, 56, color)
            Column(Modifier.weight(1f).padding(start = 36.np)) {
                NcDisplay(title, 40, maxLines = 1)
                if (text != null) NcText(text, 24, Nc.muted, maxLines = 2)
            }
            NcIcon(R.drawable.nc_ic_chevron, 30, Nc.muted)
        }
    }
}

/**
 * Renders one dock button by appending a 120 height to the caller's modifier, so the weight the
 * caller passes in still sets the width. The icon and label are aligned centre-start with a 40
 * inset, and the label is limited to one line.
 */
@Composable
private fun NcDock(
    text: String,
    icon: Int,
    normal: Int,
    pressed: Int,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    NcPart(normal, pressed, null, modifier.height(120.np), onClick = onClick) {
        Row(
            Modifier
                .align(Alignment.CenterStart)
                .padding(start = 40.np),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            NcIcon(icon, 44)
            Spacer(Modifier.width(24.np))
            NcDisplay(text, 42, maxLines = 1)
        }
    }
}
