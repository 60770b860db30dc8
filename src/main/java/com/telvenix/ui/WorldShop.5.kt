package com.telvenix.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.text.font.FontWeight
import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.Redemption
import java.time.LocalDate

private fun androidx.compose.ui.graphics.drawscope.DrawScope.drawBow(
        dark: Color, light: Color, red: Color, shadow: Color,
    ) {
        val w = size.width; val h = size.height
        val cx = w / 2f; val cy = h * 0.42f
        // The tail's bottom edge rises to 0.86h between two points at 0.98h, which forks its end.
        val tailL = Path().apply {
            moveTo(cx - w * 0.04f, cy)
            lineTo(cx - w * 0.30f, h * 0.98f)
            lineTo(cx - w * 0.22f, h * 0.86f)
            lineTo(cx - w * 0.13f, h * 0.98f)
            lineTo(cx + w * 0.04f, cy)
            close()
        }
        val tailR = Path().apply {
            moveTo(cx + w * 0.04f, cy)
            lineTo(cx + w * 0.30f, h * 0.98f)
            lineTo(cx + w * 0.22f, h * 0.86f)
            lineTo(cx + w * 0.13f, h * 0.98f)
            lineTo(cx - w * 0.04f, cy)
            close()
        }
        val loopL = Path().apply {
            moveTo(cx, cy)
            cubicTo(cx - w * 0.30f, cy - h * 0.62f, cx - w * 0.56f, cy - h * 0.10f,
                cx - w * 0.44f, cy + h * 0.16f)
            cubicTo(cx - w * 0.34f, cy + h * 0.34f, cx - w * 0.12f, cy + h * 0.14f, cx, cy)
            close()
        }
        val loopR = Path().apply {
            moveTo(cx, cy)
            cubicTo(cx + w * 0.30f, cy - h * 0.62f, cx + w * 0.56f, cy - h * 0.10f,
                cx + w * 0.44f, cy + h * 0.16f)
            cubicTo(cx + w * 0.34f, cy + h * 0.34f, cx + w * 0.12f, cy + h * 0.14f, cx, cy)
            close()
        }
        val strokeW = w * 0.022f
        val s = Stroke(strokeW, join = StrokeJoin.Round)
        // The shadow is drawn first, offset by 2% of width and 4% of height, so the fills drawn
        // after it cover all but the offset edge.
        translate(w * 0.02f, h * 0.04f) {
            listOf(tailL, tailR, loopL, loopR).forEach { drawPath(it, shadow) }
        }
        listOf(tailL, tailR).forEach { p -> drawPath(p, dark); drawPath(p, dark, style = s) }
        listOf(loopL, loopR).forEach { p -> drawPath(p, red); drawPath(p, dark, style = s) }
        // изгиб петли + блик сверху
        drawLine(dark.copy(alpha = .55f), Offset(cx - w * 0.08f, cy - h * 0.02f),
            Offset(cx - w * 0.32f, cy - h * 0.12f), w * 0.016f)
        drawLine(dark.copy(alpha = .55f), Offset(cx + w * 0.08f, cy - h * 0.02f),
            Offset(cx + w * 0.32f, cy - h * 0.12f), w * 0.016f)
        drawLine(light, Offset(cx - w * 0.30f, cy - h * 0.28f),
            Offset(cx - w * 0.18f, cy - h * 0.34f), w * 0.03f, cap = StrokeCap.Round)
        // узел
        val kw = w * 0.17f; val kh = h * 0.30f
        // The knot is drawn after the loops so it covers the point where both loops and tails meet
        // at (cx, cy).
        drawRoundRect(red, Offset(cx - kw / 2, cy - kh / 2), Size(kw, kh),
            androidx.compose.ui.geometry.CornerRadius(w * 0.05f))
        drawRoundRect(dark, Offset(cx - kw / 2, cy - kh / 2), Size(kw, kh),
            androidx.compose.ui.geometry.CornerRadius(w * 0.05f), style = s)
        drawLine(light, Offset(cx - kw * 0.2f, cy - kh * 0.28f), Offset(cx - kw * 0.2f, cy + kh * 0.05f),
            w * 0.022f, cap = StrokeCap.Round)
    }

/** Лента с раздвоенными краями: красная заливка, тёмный контур и тень. */
private fun androidx.compose.ui.graphics.drawscope.DrawScope.drawRibbon(
        red: Color, dark: Color, shadow: Color,
    ) {
        val w = size.width; val h = size.height; val cut = h * 0.38f
        val path = Path().apply {
            // Both ends get a V notch cut = 0.38h deep at mid-height. For h = 100 the notch is 38
            // px deep.
            moveTo(0f, 0f); lineTo(w, 0f); lineTo(w - cut, h / 2); lineTo(w, h); lineTo(0f, h)
            lineTo(cut, h / 2); close()
        }
        // The shadow offset is fixed in pixels and does not scale with size.
        translate(3f, 5f) { drawPath(path, shadow) }
        drawPath(path, red)
        drawPath(path, dark, style = Stroke(3f))
    }

@Composable
private fun PurchaseRow(r: Redemption, today: String) {
    val dateLbl = when {
        r.date == today -> tr("сегодня", "today", "hoy")
        // If today is not an ISO date, parse throws and getOrNull gives null, so this branch never
        // matches and the raw date is used instead. "Yesterday" is derived from today, not from
        // the clock.
        r.date == runCatching { LocalDate.parse(today).minusDays(1).toString() }.getOrNull() ->
            tr("вчера", "yesterday", "ayer")
        // Assumes a yyyy-MM-dd string and shows it as dd.MM. The length check avoids an
        // out-of-range substring on short dates; anything shorter shows no date.
        r.date.length >= 10 -> r.date.substring(8, 10) + "." + r.date.substring(5, 7)
        else -> ""
    }
    // Any status not listed, including unknown ones, shows the green check.
    val (statusIcon, statusColor) = when (r.status) {
        "pending" -> R.drawable.lw_ui_hourglass to Lw.orange
        "declined", "cancelled", "withdrawn" -> R.drawable.lw_ui_close to Lw.red
        else -> R.drawable.lw_ui_check to Lw.green
    }
    Row(
        Modifier.fillMaxWidth().height(96.px).lwCard(25).padding(start = 36.px, end = 54.px),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LwText(
            listOf(r.label(), dateLbl, r.statusText()).filter { it.isNotBlank() }.joinToString(" · "),
            31, Lw.muted, FontWeight.W700, Modifier.weight(1f), maxLines = 1,
        )
        LwIcon(statusIcon, size = 42.px, tint = statusColor)
    }
}
