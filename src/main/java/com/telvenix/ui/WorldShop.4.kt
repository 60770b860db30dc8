package com.telvenix.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telvenix.logic.tr
import com.telvenix.remote.Reward
import com.telvenix.remote.TasksState
import java.time.DayOfWeek
import java.time.LocalDate

// Purchases of the reward this week: the server's count or the local pending/done redemptions since Monday, whichever is larger.
fun boughtCount(s: TasksState, r: Reward): Int {
    // If today fails to parse, weekStart is null, so the local count is 0 and only the server's
    // boughtWeek is used. A Sunday maps back six days to that week's Monday.
    val weekStart = runCatching { LocalDate.parse(s.today).with(DayOfWeek.MONDAY).toString() }.getOrNull()
    // Dates are compared as strings, which orders correctly only for ISO yyyy-MM-dd values like
    // the one LocalDate.toString() produces for weekStart.
    val fromRedemptions = if (weekStart != null) s.redemptions.count {
        it.rewardId == r.id && it.date >= weekStart && (it.status == "pending" || it.status == "done")
    } else 0
    // Taking the larger value instead of the sum keeps one purchase seen by both sources from
    // counting twice.
    return maxOf(r.boughtWeek, fromRedemptions)
}

// Russian plural form of "times" for the given count.
private fun timesRu(n: Int): String {
    val mod10 = n % 10
    val mod100 = n % 100
    // For example, 2, 3, 4 and 22 give "раза", while 1, 5, 12, 14 and 21 give "раз". Negative n
    // always gives "раз".
    return if (mod10 in 2..4 && mod100 !in 12..14) "раза" else "раз"
}

@Composable
fun LwBoughtBow(count: Int, modifier: Modifier = Modifier) {
    val red = Color(0xFFD9464A); val dark = Color(0xFF9E2A30); val light = Color(0xFFF07A7C); val shadow = Color(0x40000000)
    Column(modifier = modifier.rotate(-9f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Canvas(modifier = Modifier.size(150.px, 112.px)) {
            val w = size.width; val h = size.height; val knotW = 16.dp.toPx(); val knotH = 14.dp.toPx()
            val corner = 22.dp.toPx(); val wingVerticalGap = 26.dp.toPx(); val tail = 42.dp.toPx()
            val dx = 18.dp.toPx(); val dy = 13.dp.toPx()
            val leftWideTop = h / 2f - wingVerticalGap; val leftWideBottom = h / 2f + wingVerticalGap
            // The left wing tip reaches at most 34% of the width past the canvas's left edge.
            val leftSideX = (-tail).coerceAtLeast(-w * 0.34f)
            val leftLower = Path().apply { moveTo(w / 2f - knotW / 2f, h / 2f - dy); lineTo(leftSideX, leftWideTop); quadraticBezierTo((-10.dp.toPx()).coerceAtLeast(-w * 0.10f), h / 2f, leftSideX, leftWideBottom); lineTo(w / 2f - knotW / 2f, h / 2f + dy); close() }
            val rightUpper = Path().apply { moveTo(w / 2f + knotW / 2f, h / 2f - dy); lineTo(w + tail, leftWideTop); quadraticBezierTo(w + 10.dp.toPx(), h / 2f, w + tail, leftWideBottom); lineTo(w / 2f + knotW / 2f, h / 2f + dy); close() }
            // Shadows are drawn first and shifted dx toward the centre so the wings paint over
            // them.
            drawPath(Path().apply { addPath(leftLower, Offset(dx, 0f)) }, shadow)
            drawPath(Path().apply { addPath(rightUpper, Offset(-dx, 0f)) }, shadow)
            val left = Path().apply { moveTo(w / 2f - knotW / 2f - dx, h / 2f - dy); lineTo(leftSideX, h / 2f - wingVerticalGap - corner); quadraticBezierTo(leftSideX - 7.dp.toPx(), h / 2f - wingVerticalGap, leftSideX, h / 2f - wingVerticalGap + corner); lineTo(w / 2f - knotW / 2f - dx, h / 2f + dy); close() }
            val right = Path().apply { moveTo(w / 2f + knotW / 2f + dx, h / 2f - dy); lineTo(w + tail, h / 2f - wingVerticalGap - corner); quadraticBezierTo(w + tail + 7.dp.toPx(), h / 2f - wingVerticalGap, w + tail, h / 2f - wingVerticalGap + corner); lineTo(w / 2f + knotW / 2f + dx, h / 2f + dy); close() }
            drawPath(left, Brush.horizontalGradient(listOf(dark, red, light), leftSideX, w / 2f))
            drawPath(right, Brush.horizontalGradient(listOf(dark, red, light), w / 2f, w + tail))
            // The knot comes after the wings so it covers their inner ends.
            drawRoundRect(Brush.horizontalGradient(listOf(dark, light, dark), w / 2f - knotW / 2f, w / 2f + knotW / 2f), Offset(w / 2f - knotW / 2f, h / 2f - knotH / 2f), Size(knotW, knotH), CornerRadius(6.dp.toPx()))
            drawOval(Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.42f), Color.Transparent), h / 2f - knotH / 2f, h / 2f + knotH / 2f), Offset(w / 2f - knotW / 2f, h / 2f - knotH / 2f), Size(knotW, knotH))
        }
        Box(
            modifier = Modifier.offset(y = (-14).px).drawBehind {
                val ribbon = 70.dp.toPx(); val h = 25.dp.toPx(); val notch = 9.dp.toPx(); val shift = 42.dp.toPx()
                val cx = size.width / 2; val left = cx - ribbon / 2f; val right = cx + ribbon / 2f
                // With ribbon 70dp and shift 42dp, left + shift lands 7dp right of cx, so the two
                // tails cross below the centre.
                val lower = Path().apply { moveTo(cx, h); lineTo(left + shift, h); lineTo(left + shift - notch, h + 13.dp.toPx()); lineTo(cx, h + 5.dp.toPx()); close() }
                val upper = Path().apply { moveTo(cx, h); lineTo(right - shift, h); lineTo(right - shift + notch, h + 13.dp.toPx()); lineTo(cx, h + 5.dp.toPx()); close() }
                // The tails are drawn before the banner so the banner hides their top edge.
                drawPath(lower, dark); drawPath(upper, dark)
                drawRoundRect(shadow, Offset(left, 3.dp.toPx()), Size(ribbon, h), CornerRadius(6.dp.toPx()))
                drawRoundRect(red, Offset(left, 0f), Size(ribbon, h), CornerRadius(6.dp.toPx()))
                drawRoundRect(Color.White.copy(alpha = 0.22f), Offset(left + 7.dp.toPx(), 5.dp.toPx()), Size(ribbon - 14.dp.toPx(), 4.dp.toPx()), CornerRadius(4.dp.toPx()))
            }.padding(horizontal = 34.px, vertical = 8.px),
            contentAlignment = Alignment.TopStart
        ) { LwText(tr("куплено $count ${timesRu(count)}", "bought $count× this week", "comprado $count× esta semana"), 23, Color.White, FontWeight.Black, maxLines = 1) }
    }
}
