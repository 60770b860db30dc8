/*
 * Renders a child's profile screen as one vertical column: a card with the avatar and name, three
 * stat tiles taken from the tasks state, a card with today's remaining and used time and a
 * progress bar, an optional points history, and three setting rows. Everything shown arrives as
 * parameters, so the caller owns the time strings, the bar fraction and the click callbacks.
 * onAvatar is attached both to the avatar in the top card and to the Avatar setting row, so both
 * open the same action. ProfileTile is the private helper behind the stat tiles.
 */
package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.TasksState

/**
 * left and used are shown exactly as given. frac is clamped to 0..1 before it sizes the bar, so
 * callers may pass values outside that range.
 */
@Composable
fun WorldProfile(
    kid: Kid,
    s: TasksState,
    left: String,
    frac: Float,
    used: String,
    onAvatar: () -> Unit,
    onTheme: () -> Unit,
    onParent: () -> Unit,
) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 36.px),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(Modifier.height(20.px))
        // avatar + name card
        Row(
            Modifier.fillMaxWidth().height(270.px).lwCard(34).padding(start = 28.px),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // An empty avatar string becomes null before it reaches LwAvatar, so a blank value and
            // a missing one are passed the same way. The photo goes in alongside it, and the click
            // modifier makes the avatar open onAvatar.
            LwAvatar(kid.avatar.ifEmpty { null }, sizePx = 160, modifier = Modifier.clickable(onClick = onAvatar), photo = kid.picture)
            Column(
                Modifier.padding(start = 30.px),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // A single line keeps a long name from pushing the status row out of the 270-high
                // card.
                LwText(kid.name, 60, weight = FontWeight.Black, maxLines = 1)
                Spacer(Modifier.height(14.px))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    LwIcon(R.drawable.lw_ui_check, 38.px, Lw.green)
                    Spacer(Modifier.width(14.px))
                    LwText(
                        tr("Телефон подключён к родителю", "Phone connected to the parent", "Teléfono conectado a los padres"),
                        28, Lw.green, maxLines = 1,
                    )
                }
            }
        }
        Spacer(Modifier.height(34.px))
        // Every tile gets weight(1f), so the three share the row width equally after the two
        // 18-unit gaps. The weight is created in this Row's scope and applied inside ProfileTile.
        Row(horizontalArrangement = Arrangement.spacedBy(18.px), verticalAlignment = Alignment.Top) {
            ProfileTile(tr("Заработано", "Earned", "Ganado"), s.earned.toString(),
                R.drawable.lw_star, Lw.ink, Modifier.weight(1f))
            ProfileTile(tr("Потрачено", "Spent", "Gastado"), s.spent.toString(),
                R.drawable.lw_star, Lw.ink, Modifier.weight(1f))
            // Only the unit suffix differs between languages; the streak number is the same in all
            // three variants.
            ProfileTile(tr("Серия", "Streak", "Racha"),
                tr("${s.streak} дн", "${s.streak} d", "${s.streak} d"),
                R.drawable.lw_streak_flame, Lw.orange, Modifier.weight(1f))
        }
        Spacer(Modifier.height(32.px))
        Column(
            Modifier.fillMaxWidth().lwCard(30).padding(start = 36.px, top = 32.px, end = 36.px, bottom = 30.px),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            LwText(tr("Моё время сегодня", "My time today", "Mi tiempo hoy"), 36, weight = FontWeight.Black)
            Spacer(Modifier.height(10.px))
            // Bottom alignment puts the large remaining-time text and the smaller "left" label on
            // a common bottom edge. The label's extra 8-unit bottom padding then lifts it
            // slightly.
            Row(verticalAlignment = Alignment.Bottom) {
                LwText(left, 54, weight = FontWeight.Black, maxLines = 1)
                Spacer(Modifier.width(22.px))
                LwText(
                    tr("осталось", "left", "queda"), 27, Lw.muted,
                    FontWeight.SemiBold, Modifier.padding(bottom = 8.px),
                )
            }
            Spacer(Modifier.height(18.px))
            // The outer box is the full-width track and the inner box is the filled part, drawn
            // from its top-start corner.
            Box(
                Modifier.fillMaxWidth().height(30.px).clip(RoundedCornerShape(15.px))
                    .background(Color(0xFFE1DED5)),
                contentAlignment = Alignment.TopStart,
            ) {
                // fillMaxWidth(fraction) sizes the fill as a share of the track width. For
                // example, 0.25 fills a quarter, 1.3 is clamped to a full bar, and -0.2 gives zero
                // width. A corner radius of 15 is half of the 30 height, which rounds both ends
                // fully.
                Box(
                    Modifier.fillMaxWidth(frac.coerceIn(0f, 1f)).height(30.px)
                        .clip(RoundedCornerShape(15.px)).background(Lw.orange),
                )
            }
            Spacer(Modifier.height(10.px))
            LwText(
                tr("Использовано $used", "Used $used", "Usado $used"),
                25, Lw.muted, FontWeight.SemiBold,
            )
        }
        // When the ledger is empty, the whole history card is skipped, including the spacer above
        // it.
        if (s.ledger.isNotEmpty()) {
            Spacer(Modifier.height(32.px))
            Column(
                Modifier.fillMaxWidth().lwCard(30).padding(start = 36.px, top = 32.px, end = 36.px, bottom = 24.px),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                LwText(tr("История баллов", "Points history", "Historial de puntos"), 39,
                    weight = FontWeight.Black)
                Spacer(Modifier.height(30.px))
                // Only the first 20 entries are shown, in the order the ledger supplies them.
                val rows = s.ledger.take(20)
                rows.forEachIndexed { i, e ->
                    val plus = e.delta > 0
                    Row(Modifier.fillMaxWidth().height(116.px),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            Modifier.size(64.px).clip(CircleShape)
                                .background(if (plus) Color(0xFFDCEFE2) else Color(0xFFFDE8D2)),
                            contentAlignment = Alignment.Center,
                        ) {
                            LwIcon(
                                if (plus) R.drawable.lw_ui_plus else R.drawable.lw_ui_minus, 34.px,
                                if (plus) Lw.green else Lw.orange,
                            )
                        }
                        Column(
                            Modifier.weight(1f).padding(start = 28.px),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            LwText(e.reason, 31, maxLines = 1)
                            LwText(whenText(e.at), 24, Lw.muted, FontWeight.SemiBold, maxLines = 1)
                        }
                        // The sign and the magnitude are built separately: a delta of -5 becomes
                        // "−" plus 5, and 7 becomes "+7". The minus is the Unicode minus
                        // character, not a hyphen.
                        LwText(
                            (if (plus) "+" else "−") + (if (plus) e.delta else -e.delta),
                            34, if (plus) Lw.green else Lw.orange,
                            FontWeight.Black, Modifier.padding(end = 38.px),
                        )
                    }
                    // Dividers go only between rows, so the last row has no line below it.
                    if (i < rows.lastIndex) {
                        Box(Modifier.fillMaxWidth().height(2.px).background(Color(0xFFE4DED2)))
                    }
                    // The 60-unit gap also follows only non-last rows. The last row gets a zero
                    // spacer, so the card ends on its own bottom padding.
                    Spacer(Modifier.height(if (i < rows.lastIndex) 60.px else 0.px))
                }
            }
        }
        Spacer(Modifier.height(62.px))
        // Each setting row passes a lambda for its leading content, a plank drawable and a click
        // handler. This avatar is drawn at size 76 and has no click modifier of its own; onAvatar
        // is given to the row instead.
        WorldSettingRow(
            tr("Аватар", "Avatar", "Avatar"), tr("Выбери своего персонажа", "Pick your character", "Elige tu personaje"),
            Lw.muted,
            { LwAvatar(kid.avatar.ifEmpty { null }, sizePx = 76, photo = kid.picture) },
            plank = R.drawable.lw_plank_row_05, onClick = onAvatar,
        )
        Spacer(Modifier.height(20.px))
        // The Appearance row shows a palette icon and hands its click to onTheme.
        WorldSettingRow(
            tr("Оформление", "Appearance", "Apariencia"),
            tr("Как выглядит твой телефон", "How your phone looks", "Cómo se ve tu teléfono"),
            Lw.muted,
            { LwIcon(R.drawable.lw_ui_palette, 48.px, Lw.orange) },
            plank = R.drawable.lw_plank_row_03, onClick = onTheme,
        )
        Spacer(Modifier.height(20.px))
        // The Parent mode row shows a lock icon and hands its click to onParent.
        WorldSettingRow(
            tr("Режим родителя", "Parent mode", "Modo padres"),
            tr("Вход по PIN", "Sign in with PIN", "Entrar con PIN"),
            Lw.muted,
            { LwIcon(R.drawable.lw_ui_lock, 48.px, Lw.ink) },
            plank = R.drawable.lw_plank_row_07, onClick = onParent,
        )
        Spacer(Modifier.height(40.px))
    }
}

/**
 * Draws one fixed-height 216 stat card, with a muted label above a row holding the art and the
 * value. The caller's modifier comes first in the chain, so the weight set by WorldProfile applies
 * before the height, card styling and padding added here. Both texts are single-line, so a long
 * value cannot wrap inside the narrow tile.
 */
@Composable
private fun ProfileTile(label: String, value: String, art: Int, valueColor: Color, modifier: Modifier) {
    Column(
        modifier.height(216.px).lwCard(28).padding(start = 24.px, top = 30.px),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        LwText(label, 27, Lw.muted, FontWeight.Bold, maxLines = 1)
        Spacer(Modifier.height(30.px))
        Row(
            Modifier.padding(start = 10.px),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LwArt(art, Modifier.size(68.px))
            Spacer(Modifier.width(16.px))
            LwText(value, 44, valueColor, FontWeight.Black, maxLines = 1)
        }
    }
}
