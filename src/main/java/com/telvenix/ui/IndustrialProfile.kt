/*
 * Builds a child's profile screen in Compose from values the caller passes in, and holds no state
 * of its own, so each recomposition shows whatever kid, TasksState and preformatted strings it
 * receives. A header sits above three panels, each led by a numbered IndRail, then a row of two
 * dock buttons. The first panel shows the avatar art, name, balance and today's usage, the second
 * shows points deltas, streak and recent ledger entries, and the third shows this device's model.
 * Taps are only forwarded to onAvatar, onTheme and onParent, and every visible label goes through
 * tr with Russian, English and Spanish variants.
 */
package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.clearAndSetSemantics
import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.TasksState

/**
 * Accent for spending and negative amounts: the spent chip tile, ledger circles and minus values.
 * Because IndDelta only darkens its icon for Ind.lime, a tile in this colour gets a white icon.
 */
private val IndRed = Color(0xFFE5333A)

// Narrow rail that shows a two-digit number above a slash mark; hidden from accessibility.
@Composable
private fun IndRail(number: Int, modifier: Modifier = Modifier) {
    // fillMaxHeight only stretches the rail to match its panel because every parent Row sets
    // height(IntrinsicSize.Min), which gives the row a bounded height taken from its tallest
    // child.
    Column(
        modifier
            .width(47.ip)
            .fillMaxHeight()
            .background(Ind.lime)
            .padding(top = 14.ip)
            .clearAndSetSemantics { },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // "%02d" zero-pads to two digits, so IndRail(1) shows "01" and 12 shows "12", while a
        // number above 99 widens to three digits.
        IndDisplay("%02d".format(number), sizePx = 44, color = Ind.ink, maxLines = 1)
        IndDisplay("///", sizePx = 26, color = Ind.ink, maxLines = 1)
    }
}


// ── Профиль ребёнка: аватар на тёмной панели + стат-дельты ──────────────────────
@Composable
fun IndustrialProfile(kid: Kid, s: TasksState, left: String, frac: Float, used: String,
                      onAvatar: () -> Unit, onTheme: () -> Unit, onParent: () -> Unit) {
    Column(Modifier.fillMaxWidth().background(Ind.ivory)) {
        IndChildHeader(tr("Профиль", "Profile", "Perfil"))
        Column(Modifier.padding(horizontal = 26.ip), verticalArrangement = Arrangement.spacedBy(16.ip)) {
            // ── Hero: PANEL ──
            Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)
                .clip(IndCut(30.ip)).background(Ind.panel),
                verticalAlignment = Alignment.Top) {
                // The hero row's height comes from its tallest child, here the art box with its
                // 400 minimum, so the rail runs the full height of the panel.
                IndRail(1)
                // арт-блок (иммерсив) с карандашом «сменить аватар»
                Box(Modifier.padding(start = 12.ip, top = 18.ip, bottom = 18.ip).width(270.ip).fillMaxHeight().heightIn(min = 400.ip)
                    .clip(IndCut(28.ip, tl = false, br = false, bl = false)).background(kidArtBg(kid.avatar))
                    .clickable(onClick = onAvatar)
                    .semantics { contentDescription = tr("Сменить аватар", "Change avatar", "Cambiar avatar") },
                    contentAlignment = Alignment.TopStart) {
                    // The description is null because the enclosing box already sets the
                    // accessible label, and Crop fills the whole 270-wide box whatever the art's
                    // aspect ratio.
                    Image(painterResource(kidArtRes(kid.avatar)), null, Modifier.fillMaxSize(),
                        alignment = Alignment.TopCenter, contentScale = ContentScale.Crop)   // голова в кадре, тело к полу
                    // The pencil badge lies inside the clickable art box, so tapping it or
                    // anywhere else on the art calls onAvatar; the badge has no handler of its
                    // own.
                    Box(Modifier.align(Alignment.BottomEnd).padding(14.ip).size(66.ip).background(Ind.ivory, androidx.compose.foundation.shape.CircleShape),
                        contentAlignment = Alignment.Center) { IndIcon(R.drawable.ind_ic_pencil, 36, Ind.ink) }
                }
                // weight(1f) gives this column whatever width is left after the 47-wide rail and
                // the padded 270-wide art box.
                Column(Modifier.weight(1f).padding(start = 24.ip, top = 24.ip, end = 20.ip, bottom = 18.ip)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // An empty name falls back to the localized "It's you". The weight plus
                        // maxLines = 1 keeps a long name on one line and leaves the lime dot
                        // pinned at the end.
                        IndDisplay((kid.name.ifEmpty { tr("Это ты", "It's you", "Eres tú") }), 70, Ind.onPanel,
                            Modifier.weight(1f), maxLines = 1)
                        Spacer(Modifier.width(16.ip)); Box(Modifier.size(24.ip).background(Ind.lime, androidx.compose.foundation.shape.CircleShape))
                    }
                    // The connection text is fixed and shown whatever the state holds.
                    IndText(tr("Телефон подключён к родителю", "Phone connected to the parent", "Teléfono conectado a los padres"), 24, Ind.panelMuted, maxLines = 2)
                    // чип баланса
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 12.ip)
                        .clip(IndCut(10.ip)).border(1.dp, Ind.line, IndCut(10.ip))
                        .padding(horizontal = 18.ip, vertical = 8.ip)) {
                        IndIcon(R.drawable.ind_ic_star, 40, Ind.yellow)
                        // The balance is printed with toString, so it has no grouping separators
                        // and a negative balance keeps its hyphen.
                        Spacer(Modifier.width(12.ip)); IndDisplay(s.balance.toString(), 50, Ind.lime, maxLines = 1)
                        Spacer(Modifier.width(10.ip)); IndText(tr("баллов", "points", "puntos"), 28, Ind.onPanel, maxLines = 1)
                    }
                    IndRule(Modifier.padding(vertical = 14.ip))
                    IndText(tr("Использовано сегодня", "Used today", "Usado hoy"), 26, Ind.onPanel, maxLines = 1)
                    IndBigTime(used, Ind.onPanel)
                    // The bar receives the complement of frac: frac 0.25 passes 0.75 and frac 0
                    // passes a full 1. Nothing clamps it here, so a frac above 1 reaches IndBar as
                    // a negative value.
                    IndBar(1f - frac, modifier = Modifier.fillMaxWidth().padding(top = 10.ip))
                    Row(Modifier.padding(top = 14.ip), verticalAlignment = Alignment.CenterVertically) {
                        IndIcon(R.drawable.ind_ic_hourglass, 50, Ind.lime)
                        Spacer(Modifier.width(14.ip))
                        Column { IndText(tr("Осталось", "Left", "Queda"), 24, Ind.onPanel, maxLines = 1)
                            IndDisplay(left, 40, Ind.onPanel, maxLines = 1) }
                    }
                }
            }

            // ── Панель стат-дельт ──
            Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)
                .clip(IndCut(22.ip)).border(1.5.dp, Ind.ink.copy(alpha = 0.45f), IndCut(22.ip)),
                verticalAlignment = Alignment.Top) {
                // Rail 2 stretches to the stats column because this row also uses
                // IntrinsicSize.Min.
                IndRail(2)
                Column(Modifier.weight(1f).padding(18.ip), verticalArrangement = Arrangement.spacedBy(14.ip)) {
                    IndDisplay(tr("Баланс баллов", "Points balance", "Saldo de puntos"), 46, Ind.ink, maxLines = 1)
                    Row(horizontalArrangement = Arrangement.spacedBy(12.ip), verticalAlignment = Alignment.Top) {
                        // Only a positive total gets a plus sign: earned 5 shows "+5", while 0 or
                        // any negative value shows "0".
                        IndDelta(R.drawable.ind_ic_arrow_up, if (s.earned > 0) "+${s.earned}" else "0",
                            label = tr("Заработано", "Earned", "Ganado"), accent = Ind.lime,
                            bg = Ind.lime.copy(alpha = 0.22f), modifier = Modifier.weight(1f))
                        // The typographic minus sign "−" is used, not a hyphen, so spent 3 shows
                        // "−3"; zero or negative shows "0".
                        IndDelta(R.drawable.ind_ic_arrow_down, if (s.spent > 0) "−${s.spent}" else "0",
                            label = tr("Потрачено", "Spent", "Gastado"), accent = IndRed,
                            bg = IndRed.copy(alpha = 0.14f), modifier = Modifier.weight(1f))
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        IndText(tr("Серия своих дел", "Own-task streak", "Racha de tareas"), 28, Ind.ink, Modifier.weight(1f))
                        // The streak count is put into each language's form with its short day
                        // unit, for example 4 gives "4 d" in English.
                        IndDisplay(tr("${s.streak} дн", "${s.streak} d", "${s.streak} d"), 36, Ind.ink, maxLines = 1)
                    }
                    // The heading and list are left out entirely when the ledger is empty, so no
                    // empty bordered box is drawn.
                    if (s.ledger.isNotEmpty()) {
                        IndDisplay(tr("История операций", "Points history", "Historial"), 34, Ind.ink, maxLines = 1)
                        Column(Modifier.fillMaxWidth().clip(IndCut(10.ip))
                            .border(1.dp, Ind.ink.copy(alpha = 0.25f), IndCut(10.ip))) {
                            // Only the first 15 entries are shown, in the order the ledger already
                            // holds them. The 1dp divider goes before every row except the first,
                            // so there are separators between rows but none at the edges.
                            s.ledger.take(15).forEachIndexed { i, e ->
                                if (i > 0) Box(Modifier.fillMaxWidth().height(1.dp).background(Ind.ink.copy(alpha = 0.15f)))
                                // plus picks the colour, icon and sign for the whole row. The
                                // amount is shown as its absolute value after the sign: delta 10
                                // gives "+10" in okOnLight, and delta -4 is negated to 4 and shown
                                // as "−4" in red.
                                val plus = e.delta > 0
                                Row(Modifier.fillMaxWidth().padding(horizontal = 14.ip, vertical = 12.ip),
                                    verticalAlignment = Alignment.CenterVertically) {
                                    Box(Modifier.size(46.ip).background(if (plus) Ind.lime else IndRed, androidx.compose.foundation.shape.CircleShape),
                                        contentAlignment = Alignment.Center) {
                                        // A dark icon goes on the lime circle and a white one on
                                        // the red circle, the same contrast rule IndDelta uses.
                                        IndIcon(if (plus) R.drawable.ind_ic_arrow_up else R.drawable.ind_ic_arrow_down, 28,
                                            if (plus) Ind.ink else Color.White)
                                    }
                                    Column(Modifier.weight(1f).padding(start = 16.ip)) {
                                        IndText(e.reason, 26, Ind.ink, maxLines = 2)
                                        IndText(whenText(e.at), 22, Ind.muted, maxLines = 1)
                                    }
                                    IndDisplay("${if (plus) "+" else "−"}${if (plus) e.delta else -e.delta}", 40,
                                        if (plus) Ind.okOnLight else IndRed, maxLines = 1)
                                }
                            }
                        }
                    }
                }
            }

            // ── Панель «телефон» ──
            Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)
                .clip(IndCut(22.ip)).border(1.5.dp, Ind.ink.copy(alpha = 0.45f), IndCut(22.ip)),
                verticalAlignment = Alignment.Top) {
                // Rail 3 heads the device panel.
                IndRail(3)
                Column(Modifier.weight(1f).padding(18.ip), verticalArrangement = Arrangement.spacedBy(12.ip)) {
                    IndDisplay(tr("Мой телефон", "My phone", "Mi teléfono"), 46, Ind.ink, maxLines = 1)
                    Row(verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth().clip(IndCut(10.ip))
                            .background(Color(0xFFE2E1DB)).padding(horizontal = 20.ip, vertical = 14.ip)) {
                        IndIcon(R.drawable.ind_ic_phone, 60, Ind.ink)
                        Column(Modifier.weight(1f).padding(start = 18.ip)) {
                            // Build.MODEL is the model string of the device running the app, so
                            // this panel always describes the local phone.
                            IndText(Build.MODEL, 30, Ind.ink, maxLines = 1)
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Box(Modifier.size(18.ip).background(Ind.okOnLight, androidx.compose.foundation.shape.CircleShape))
                                Spacer(Modifier.width(10.ip))
                                IndText(tr("этот телефон", "this phone", "este teléfono"), 24, Ind.ink, maxLines = 1)
                            }
                        }
                    }
                }
            }

            // Both buttons take weight(1f) and fillMaxHeight inside an IntrinsicSize.Min row, so
            // they split the width equally and match the height of the taller label.
            Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(14.ip), verticalAlignment = Alignment.Top) {
                IndDockButton(tr("Оформление", "Appearance", "Apariencia"), R.drawable.ind_ic_palette, false, false, Modifier.weight(1f).fillMaxHeight(), onTheme)
                // This call differs from the appearance button only in its first boolean flag, its
                // label and icon, and its onParent callback.
                IndDockButton(tr("Режим родителя", "Parent mode", "Modo padres"), R.drawable.ind_ic_gear, true, false, Modifier.weight(1f).fillMaxHeight(), onParent)
            }
            // Bottom spacer that ends the padded column after the dock buttons.
            Spacer(Modifier.height(20.ip))
        }
    }
}

// Delta chip: draws an icon in a coloured tile beside a value and a label.
@Composable
private fun IndDelta(
    icon: Int,
    value: String,
    label: String,
    accent: Color,
    bg: Color,
    modifier: Modifier = Modifier,
) {
    // The chip is clipped before the background is drawn, so the tint follows the cut-corner
    // shape, and the padding sits inside that tint.
    Row(
        modifier = modifier
            .clip(IndCut(12.ip))
            .background(bg)
            .padding(14.ip),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A square 64-unit tile in the accent colour, with its own smaller cut corners, holds the
        // direction icon.
        Box(
            modifier = Modifier
                .size(64.ip)
                .clip(IndCut(8.ip))
                .background(accent),
            contentAlignment = Alignment.Center,
        ) {
            // Dark icon on the lime tile, white on any other tile colour
            IndIcon(icon, 40, if (accent == Ind.lime) Ind.ink else Color.White)
        }
        Column(
            modifier = Modifier.padding(start = 16.ip),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The value and label sit top-aligned beside the tile, one line each, so a long
            // localized label is cut short rather than wrapped.
            IndDisplay(value, 44, Ind.ink, maxLines = 1)
            IndText(label, 24, Ind.ink, maxLines = 1)
        }
    }
}
