/*
 * Renders the reward shop from a TasksState snapshot and the ControlSettings, stacked top to
 * bottom as a header with the balance, an optional weekly-reset note, real-life rewards, time
 * rewards, and the recent redemption history. For each reward, blocker supplies a reason string.
 * When that string is not null, the card shows it and disables buying. boughtCount supplies the
 * weekly purchase badge. Taps go out only through the onBuy and onGoal callbacks, so the
 * composables here read state but never change it. LwBoughtBow draws the badge from Canvas paths,
 * and PurchaseRow formats one history entry.
 */
package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import com.telvenix.R
import com.telvenix.data.ControlSettings
import com.telvenix.logic.formatDuration
import com.telvenix.logic.tr
import com.telvenix.remote.Reward
import com.telvenix.remote.TasksState
import kotlin.ranges.coerceAtLeast
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.foundation.Canvas
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.dp
import java.time.DayOfWeek
import java.time.LocalDate
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import com.telvenix.remote.Redemption

/**
 * A color matrix with saturation set to 0 turns any image drawn through this filter greyscale.
 * Blocked reward cards use it to grey out their art.
 */
private val Gray: ColorFilter = ColorFilter.colorMatrix(ColorMatrix().apply { setToSaturation(0f) })

/**
 * Магазин наград: шапка с балансом, награды реальной жизни, время и доступ,
 * история покупок и запросов.
 */
@Composable
fun WorldShop(
    prefs: ControlSettings,
    s: TasksState,
    onBuy: (Reward) -> Unit,
    onGoal: (Reward) -> Unit,
) {
    // Section order is fixed: header, reset note, real-life rewards, time rewards, history. Every
    // section after the header is skipped entirely when its list is empty, so no stray titles
    // appear.
    Column(Modifier.fillMaxWidth().padding(horizontal = 42.px), Arrangement.Top, Alignment.Start) {
        // Шапка.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            LwText(
                tr("Магазин", "Shop", "Tienda"),
                62,
                modifier = Modifier.lwVeil(34).padding(horizontal = 30.px, vertical = 16.px),
                weight = FontWeight.Black,
                maxLines = 1,
            )
            Spacer(Modifier.weight(1f))
            // Светлая плашка баланса.
            Row(
                Modifier
                    .height(100.px)
                    .clip(RoundedCornerShape(30.px))
                    .background(Lw.cream)
                    .border(2.px, Lw.border, RoundedCornerShape(30.px))
                    .padding(start = 24.px, end = 30.px),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                LwArt(R.drawable.lw_star, Modifier.size(62.px))
                Spacer(Modifier.width(14.px))
                // The balance is shown as the raw number from the state, with no formatting or
                // pluralisation.
                LwText(tr("${s.balance} баллов", "${s.balance} points", "${s.balance} puntos"), 35, maxLines = 1)
            }
        }
        // The reset notice appears only when the config enables weekly resets. Its text comes from
        // weeklyResetText.
        if (s.config.weeklyReset) {
            Spacer(Modifier.height(18.px))
            LwText(
                weeklyResetText(),
                28,
                Lw.orange,
                modifier = Modifier.fillMaxWidth().lwVeil(24).padding(horizontal = 24.px, vertical = 14.px),
                align = TextAlign.Center,
                weight = FontWeight.ExtraBold,
            )
        }
        Spacer(Modifier.height(30.px))

        // isTime splits the rewards into two groups, so each reward lands in exactly one section:
        // this list or timeRewards below.
        val realLife = s.rewards.filter { !it.isTime }
        if (realLife.isNotEmpty()) {
            ShopTitle(tr("В жизни", "Real life", "En la vida real"), tr("с одобрения родителя", "parent approves", "con aprobación"))
            Spacer(Modifier.height(22.px))
            Column(verticalArrangement = Arrangement.spacedBy(20.px)) {
                // blocker runs once per reward on every recomposition. A non-null result becomes
                // the card's "why" and disables both of the card's buy actions.
                realLife.forEach { reward ->
                    val blocked = blocker(prefs, s, reward)
                    LifeCard(
                        r = reward,
                        why = blocked,
                        goal = s.goalRewardId == reward.id,
                        bought = boughtCount(s, reward),
                        onBuy = { onBuy(reward) },
                        onGoal = { onGoal(reward) },
                    )
                }
            }
            Spacer(Modifier.height(24.px))
        }
        val timeRewards = s.rewards.filter { it.isTime }
        if (timeRewards.isNotEmpty()) {
            ShopTitle(tr("Время и доступ", "Time and access", "Tiempo y acceso"), null)
            // A timeCapMin of 0 or less hides the cap banner entirely. Otherwise the banner shows
            // the remaining minutes, or a sold-out message once timeLeftToBuy reaches 0 or below.
            if (s.config.timeCapMin > 0) {
                val remainingMin = s.timeLeftToBuy
                val capText = if (remainingMin > 0) {
                    // formatDuration takes milliseconds, so minutes are multiplied by 60,000. For
                    // example, 45 minutes becomes 2,700,000 ms. The L suffix keeps the product in
                    // Long.
                    tr(
                        "Сегодня можно купить ещё ${formatDuration(remainingMin * 60_000L)} времени",
                        "You can buy ${formatDuration(remainingMin * 60_000L)} more time today",
                        "Hoy puedes comprar ${formatDuration(remainingMin * 60_000L)} más",
                    )
                } else {
                    tr(
                        "Время за баллы на сегодня уже куплено",
                        "You've bought all the time allowed today",
                        "Ya compraste todo el tiempo de hoy",
                    )
                }
                val capTextColor = Color(0xFF24508F)
                LwText(
                    capText,
                    34,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(28.px))
                        .background(Color(0xFFDDEEFF))
                        .border(2.px, Color(0xFFB7D2EF), RoundedCornerShape(28.px))
                        .padding(horizontal = 24.px, vertical = 30.px),
                    align = TextAlign.Center,
                    weight = FontWeight.ExtraBold,
                    color = capTextColor,
                )
                Spacer(Modifier.height(20.px))
            }
            // The time section is framed by three images: a fixed-ratio top image, a middle
            // background that stretches with the card rows, and a fixed-ratio bottom image.
            // Together they look like one continuous panel.
            Column(Modifier.fillMaxWidth(), Arrangement.Top, Alignment.Start) {
                LwArt(
                    R.drawable.lw_shop_top,
                    Modifier.fillMaxWidth().aspectRatio(5.4f),
                    scale = ContentScale.FillBounds,
                )
                // The middle image is loaded as a bitmap, not a painter, because drawBehind below
                // needs its pixel width and height to tile it.
                val richMiddleBitmap = ImageBitmap.imageResource(R.drawable.lw_shop_middle)
                Column(
                    Modifier
                        .fillMaxWidth()
                        .drawBehind {
                            // Баннерный фон заполняет всю ширину карточки и повторяется по высоте.
                            val sourceTileHeight = size.width * richMiddleBitmap.height / richMiddleBitmap.width
                            // A zero-width layout gives a tile height of 0. The loop would then
                            // never advance top, so drawing stops here instead.
                            if (sourceTileHeight <= 0f) return@drawBehind
                            var top = 0f
                            while (top < size.height) {
                                // The last tile is cropped, not squashed. Example: a 500×100
                                // bitmap on a 1000-wide card gives 200-high tiles. On a 450-high
                                // card the tiles start at 0, 200 and 400, and the last one draws
                                // 50 rows of destination from 100×50/200 = 25 rows of source.
                                val drawHeight = minOf(sourceTileHeight, size.height - top)
                                // Destination height gets +1 because the toInt truncation of
                                // offsets could otherwise leave hairline gaps between tiles.
                                // coerceAtLeast(1) keeps the source rectangle from collapsing to
                                // zero height.
                                drawImage(
                                    image = richMiddleBitmap,
                                    srcSize = IntSize(richMiddleBitmap.width, (richMiddleBitmap.height * drawHeight / sourceTileHeight).toInt().coerceAtLeast(1)),
                                    dstOffset = IntOffset(0, top.toInt()),
                                    dstSize = IntSize(size.width.toInt(), drawHeight.toInt() + 1),
                                )
                                // top advances by the full tile height even after a cropped tile,
                                // which ends the loop.
                                top += sourceTileHeight
                            }
                        }
                        .padding(start = 94.px, top = 37.px, end = 94.px, bottom = 37.px),
                    Arrangement.spacedBy(46.px),
                    Alignment.Start,
                ) {
                    // Карточки времени — по две в ряд.
                    timeRewards.chunked(2).forEach { rewardPair ->
                        Row(horizontalArrangement = Arrangement.spacedBy(40.px), verticalAlignment = Alignment.Top) {
                            rewardPair.forEach { reward ->
                                val blocked = blocker(prefs, s, reward)
                                // Each card takes weight 1, so the two cards in a row split the
                                // width evenly.
                                RewardCard(
                                    r = reward,
                                    why = blocked,
                                    bought = boughtCount(s, reward),
                                    modifier = Modifier.weight(1f),
                                    onBuy = { onBuy(reward) },
                                )
                            }
                            // With an odd number of rewards, the last row holds one card. This
                            // spacer takes the other half so the card stays half width. For
                            // example, 3 rewards give rows [a, b] and [c, spacer].
                            if (rewardPair.size == 1) Spacer(Modifier.weight(1f))
                        }
                    }
                }
                LwArt(
                    R.drawable.lw_shop_bottom,
                    Modifier.fillMaxWidth().aspectRatio(6.75f),
                    scale = ContentScale.FillBounds,
                )
            }
            Spacer(Modifier.height(20.px))
        }
        // История покупок и запросов родителю.
        val requests = s.redemptions.take(10)
        // Only the first ten redemptions, in list order, are shown. The title, the rows and
        // CancelRequests are all skipped when there are none.
        if (requests.isNotEmpty()) {
            ShopTitle(tr("Мои покупки и запросы", "My purchases and requests", "Mis compras y peticiones"), null, 39)
            Spacer(Modifier.height(20.px))
            Column(verticalArrangement = Arrangement.spacedBy(16.px)) {
                requests.forEach { PurchaseRow(it, s.today) }
            }
            // CancelRequests receives the same ten redemptions that are displayed in the rows
            // above.
            CancelRequests(requests)
        }
        Spacer(Modifier.height(40.px))
    }
}

// Shop title row: a black-weight title filling the width, with an optional
// muted trailing label after it.
@Composable
private fun ShopTitle(title: String, trailing: String?, sizePx: Int = 42) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .lwVeil(24)
            .padding(horizontal = 24.px, vertical = 10.px),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weighted title takes the leftover width and is cut to one line, so the trailing
        // label always stays at the right end.
        LwText(title, sizePx, weight = FontWeight.Black, modifier = Modifier.weight(1f), maxLines = 1)
        trailing?.let { LwText(it, 27, Lw.muted, FontWeight.Bold, maxLines = 1) }
    }
}

// 一张奖励卡（不设宽）；why 非空时卡片置灰、加锁，不能买
@Composable
private fun RewardCard(r: Reward, why: String?, bought: Int,
                       modifier: Modifier, onBuy: () -> Unit) {
    // A card is "off" whenever blocker gave a reason. Being off switches the background, the art,
    // and the bottom control.
    val off = why != null
    // The height is fixed, as are the heights of the title and hint boxes, so that cards side by
    // side in a row line up.
    Box(modifier.height(470.px)) {
        Box(
            Modifier.fillMaxSize().lwCard(28, if (off) Color(0xFFEDEDE8) else Lw.cream),
        ) {
        Column(Modifier.fillMaxSize().padding(horizontal = 24.px),
               horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(Modifier.height(28.px))
            Box(Modifier.size(234.px, 190.px), contentAlignment = Alignment.Center) {
                // When off, the art is drawn greyscale at 55% alpha, with the lock icon centred
                // over it.
                if (off) {
                    Image(painterResource(lwRewardArt(r.kind, r.title)), null,
                          Modifier.fillMaxSize().alpha(0.55f), colorFilter = Gray)
                    LwArt(R.drawable.lw_lock, Modifier.size(106.px))
                } else {
                    LwArt(lwRewardArt(r.kind, r.title), Modifier.fillMaxSize())
                }
            }
            Box(Modifier.height(58.px).padding(top = 4.px),
                contentAlignment = Alignment.Center) {
                LwText(r.label(), 32, weight = FontWeight.Black,
                    align = TextAlign.Center, maxLines = 1)
            }
            // 最多两行，高度固定
            Box(Modifier.height(80.px), contentAlignment = Alignment.TopCenter) {
                // The hint and the rules are joined with " · " after blank parts are dropped. For
                // example, a blank hint with rules "X" gives just "X", with no leading separator.
                LwText(listOf(r.hint(), childRules(r)).filter { it.isNotBlank() }
                    .joinToString(" · "), 22, Lw.muted,
                    FontWeight.SemiBold, align = TextAlign.Center, maxLines = 2)
            }
            // This spacer absorbs the leftover height, pinning the pill or button to the card's
            // bottom edge.
            Spacer(Modifier.weight(1f))
            if (off) {
                Box(Modifier.width(286.px).height(65.px)
                    .clip(RoundedCornerShape(22.px))
                    .background(Color(0xFFF4D8DF)), contentAlignment = Alignment.Center) {
                    // The reason pill is not clickable, so a blocked card offers no buy action at
                    // all.
                    LwText(why ?: "", 25, Color(0xFFA04459), maxLines = 1)
                }
            } else {
                // Only this row is clickable. It exists only when why is null and shows the
                // current price, priceNow.
                Row(Modifier.width(286.px).height(75.px)
                    .clip(RoundedCornerShape(24.px))
                    .background(Lw.green)
                    .clickable { onBuy() }
                    .padding(horizontal = 24.px), verticalAlignment = Alignment.CenterVertically) {
                    LwArt(R.drawable.lw_star, Modifier.size(42.px))
                    Spacer(Modifier.width(10.px))
                    LwText("${r.priceNow}", 30, Color.White, maxLines = 1)
                    Spacer(Modifier.weight(1f))
                }
            }
            Spacer(Modifier.height(35.px))
        }
        }
        // The badge is placed after the card inside the outer Box, so it draws on top. Its
        // negative offset makes it hang over the card's top-left corner.
        if (bought > 0) {
            LwBoughtBow(bought,
                Modifier.align(Alignment.TopStart).offset((-22).px, (-26).px))
        }
    }
}

/**
 * A full-width row card for real-life rewards. It offers three actions: tapping the price, a goal
 * toggle, and an "Ask for it" button. The price and the button both call onBuy, and both are
 * disabled while why is non-null. The goal row stays active even when buying is blocked.
 */
@Composable
private fun LifeCard(
    r: Reward,
    why: String?,
    goal: Boolean,
    bought: Int,
    onBuy: () -> Unit,
    onGoal: () -> Unit,
) {
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
    Row(
        Modifier.fillMaxWidth().lwCard(30)
            .padding(start = 26.px, top = 20.px, end = 34.px, bottom = 26.px),
        verticalAlignment = Alignment.Top,
    ) {
        // image
        LwArt(lwRewardArt(r.kind, r.title), Modifier.size(210.px))

        Column(
            Modifier.weight(1f).padding(start = 28.px, top = 22.px),
            horizontalAlignment = Alignment.Start,
        ) {
            // The title takes the remaining width. The price chip beside it is clickable only when
            // why is null, and its number turns muted when the reward is blocked.
            Row(verticalAlignment = Alignment.CenterVertically) {
                LwText(r.label(), 37, weight = FontWeight.Black, modifier = Modifier.weight(1f))
                // price
                Row(
                    Modifier.clip(RoundedCornerShape(20.px)).clickable(why == null, onClick = onBuy).padding(8.px),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    LwArt(R.drawable.lw_star, Modifier.size(54.px))
                    Spacer(Modifier.width(10.px))
                    LwText("${r.priceNow}", 36,
                        color = if (why == null) Lw.orange else Lw.muted,
                        maxLines = 1)
                }
            }
            // rules
            val rules = childRules(r)
            // The rules line is omitted when childRules returns blank text, so the column does not
            // reserve space for it.
            if (rules.isNotBlank())
                LwText(rules, 28, color = Lw.muted, weight = FontWeight.SemiBold)
            // The blocking reason appears in red under the rules, rather than replacing the
            // buttons as it does on time cards.
            if (why != null) LwText(why, 26, color = Color(0xFFA04459), weight = FontWeight.Bold)

            Spacer(Modifier.height(24.px))
            // The goal row has no enabled flag, so saving toward a blocked reward is still
            // possible. Its label depends on whether this reward is the current goal.
            Row(
                Modifier.clip(RoundedCornerShape(16.px))
                    .clickable(onClick = onGoal).padding(vertical = 6.px),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                LwArt(R.drawable.lw_star, Modifier.size(34.px))
                Spacer(Modifier.width(10.px))
                LwText(if (goal) tr("копишь на это", "saving for this", "ahorras para esto")
                       else tr("копить на это", "save for this", "ahorrar para esto"),
                    29, color = Lw.green)
            }
            Spacer(Modifier.height(16.px))
            // This is the second path to onBuy, gated by the same why == null condition as the
            // price chip.
            WorldSmallButton(tr("Попросить", "Ask for it", "Pedir"),
                true, Modifier.fillMaxWidth(), onClick = onBuy, enabled = why == null)

        }
    }
    // The badge is drawn after the row, on top, shifted up and left past the card's corner.
    if (bought > 0) {
        LwBoughtBow(bought, Modifier
            .align(Alignment.TopStart)
            .offset(x = (-20).px, y = (-24).px))
    }
    }
}

// Purchases of the reward this week: the server's count or the local pending/done redemptions since Monday, whichever is larger.
fun boughtCount(s: TasksState, r: Reward): Int {
    // weekStart is the Monday of the week containing today, in ISO form. If today does not parse,
    // it is null and only the server count is used.
    val weekStart = runCatching { LocalDate.parse(s.today).with(DayOfWeek.MONDAY).toString() }.getOrNull()
    // ISO yyyy-MM-dd strings sort in date order, so a plain string comparison selects this week.
    // Only pending and done redemptions count, so declined or cancelled requests do not raise the
    // badge.
    val fromRedemptions = if (weekStart != null) s.redemptions.count {
        it.rewardId == r.id && it.date >= weekStart && (it.status == "pending" || it.status == "done")
    } else 0
    // Taking the maximum means a local request not yet reflected in boughtWeek still shows up. For
    // example, a server count of 1 with two local redemptions shows 2.
    return maxOf(r.boughtWeek, fromRedemptions)
}

// Russian plural form of "times" for the given count.
private fun timesRu(n: Int): String {
    // Worked cases: 3 gives "раза" and 22 gives "раза". For 12, mod100 is 12, so it gives "раз". 1
    // and 5 also give "раз".
    val mod10 = n % 10
    val mod100 = n % 100
    return if (mod10 in 2..4 && mod100 !in 12..14) "раза" else "раз"
}

/**
 * A "bought N times" badge: a Canvas-drawn bow above a red label strip, with the whole column
 * tilted by -9 degrees.
 */
@Composable
fun LwBoughtBow(count: Int, modifier: Modifier = Modifier) {
    val red = Color(0xFFD9464A); val dark = Color(0xFF9E2A30); val light = Color(0xFFF07A7C); val shadow = Color(0x40000000)
    Column(modifier = modifier.rotate(-9f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        // Wing paths use x values below 0 and above w, so the wings extend past both edges of this
        // canvas.
        Canvas(modifier = Modifier.size(150.px, 112.px)) {
            val w = size.width; val h = size.height; val knotW = 16.dp.toPx(); val knotH = 14.dp.toPx()
            val corner = 22.dp.toPx(); val wingVerticalGap = 26.dp.toPx(); val tail = 42.dp.toPx()
            val dx = 18.dp.toPx(); val dy = 13.dp.toPx()
            val leftWideTop = h / 2f - wingVerticalGap; val leftWideBottom = h / 2f + wingVerticalGap
            // The left wing tip goes at -tail, but no further out than 34% of the width. For
            // example, with w = 100 and tail = 42, -34 is chosen over -42.
            val leftSideX = (-tail).coerceAtLeast(-w * 0.34f)
            val leftLower = Path().apply { moveTo(w / 2f - knotW / 2f, h / 2f - dy); lineTo(leftSideX, leftWideTop); quadraticBezierTo((-10.dp.toPx()).coerceAtLeast(-w * 0.10f), h / 2f, leftSideX, leftWideBottom); lineTo(w / 2f - knotW / 2f, h / 2f + dy); close() }
            val rightUpper = Path().apply { moveTo(w / 2f + knotW / 2f, h / 2f - dy); lineTo(w + tail, leftWideTop); quadraticBezierTo(w + 10.dp.toPx(), h / 2f, w + tail, leftWideBottom); lineTo(w / 2f + knotW / 2f, h / 2f + dy); close() }
            // Shadow copies of the wings are drawn first, shifted dx toward the centre, so that
            // the real wings cover them.
            drawPath(Path().apply { addPath(leftLower, Offset(dx, 0f)) }, shadow)
            drawPath(Path().apply { addPath(rightUpper, Offset(-dx, 0f)) }, shadow)
            val left = Path().apply { moveTo(w / 2f - knotW / 2f - dx, h / 2f - dy); lineTo(leftSideX, h / 2f - wingVerticalGap - corner); quadraticBezierTo(leftSideX - 7.dp.toPx(), h / 2f - wingVerticalGap, leftSideX, h / 2f - wingVerticalGap + corner); lineTo(w / 2f - knotW / 2f - dx, h / 2f + dy); close() }
            val right = Path().apply { moveTo(w / 2f + knotW / 2f + dx, h / 2f - dy); lineTo(w + tail, h / 2f - wingVerticalGap - corner); quadraticBezierTo(w + tail + 7.dp.toPx(), h / 2f - wingVerticalGap, w + tail, h / 2f - wingVerticalGap + corner); lineTo(w / 2f + knotW / 2f + dx, h / 2f + dy); close() }
            // Each wing's gradient runs from dark at its outer tip to light at the centre.
            drawPath(left, Brush.horizontalGradient(listOf(dark, red, light), leftSideX, w / 2f))
            drawPath(right, Brush.horizontalGradient(listOf(dark, red, light), w / 2f, w + tail))
            // The knot is drawn last so it covers the inner ends of both wings. A
            // white-to-transparent oval gives it a top highlight.
            drawRoundRect(Brush.horizontalGradient(listOf(dark, light, dark), w / 2f - knotW / 2f, w / 2f + knotW / 2f), Offset(w / 2f - knotW / 2f, h / 2f - knotH / 2f), Size(knotW, knotH), CornerRadius(6.dp.toPx()))
            drawOval(Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.42f), Color.Transparent), h / 2f - knotH / 2f, h / 2f + knotH / 2f), Offset(w / 2f - knotW / 2f, h / 2f - knotH / 2f), Size(knotW, knotH))
        }
        Box(
            modifier = Modifier.offset(y = (-14).px).drawBehind {
                val ribbon = 70.dp.toPx(); val h = 25.dp.toPx(); val notch = 9.dp.toPx(); val shift = 42.dp.toPx()
                val cx = size.width / 2; val left = cx - ribbon / 2f; val right = cx + ribbon / 2f
                // Two dark notched tails hang below the strip's bottom edge, one on each side of
                // the centre.
                val lower = Path().apply { moveTo(cx, h); lineTo(left + shift, h); lineTo(left + shift - notch, h + 13.dp.toPx()); lineTo(cx, h + 5.dp.toPx()); close() }
                val upper = Path().apply { moveTo(cx, h); lineTo(right - shift, h); lineTo(right - shift + notch, h + 13.dp.toPx()); lineTo(cx, h + 5.dp.toPx()); close() }
                drawPath(lower, dark); drawPath(upper, dark)
                // Painting order is shadow (3 dp lower), then the red strip, then a faint white
                // highlight band inside the top.
                drawRoundRect(shadow, Offset(left, 3.dp.toPx()), Size(ribbon, h), CornerRadius(6.dp.toPx()))
                drawRoundRect(red, Offset(left, 0f), Size(ribbon, h), CornerRadius(6.dp.toPx()))
                drawRoundRect(Color.White.copy(alpha = 0.22f), Offset(left + 7.dp.toPx(), 5.dp.toPx()), Size(ribbon - 14.dp.toPx(), 4.dp.toPx()), CornerRadius(4.dp.toPx()))
            }.padding(horizontal = 34.px, vertical = 8.px),
            contentAlignment = Alignment.TopStart
        ) { LwText(tr("куплено $count ${timesRu(count)}", "bought $count× this week", "comprado $count× esta semana"), 23, Color.White, FontWeight.Black, maxLines = 1) }
    }
}

/**
 * Draws a bow scaled entirely from the draw size: two notched tails, then two looped wings, then a
 * knot. All coordinates are fractions of w and h.
 */
private fun androidx.compose.ui.graphics.drawscope.DrawScope.drawBow(
        dark: Color, light: Color, red: Color, shadow: Color,
    ) {
        val w = size.width; val h = size.height
        // The knot centre sits at 42% of the height, which leaves room below it for the tails that
        // reach down to 98% of h.
        val cx = w / 2f; val cy = h * 0.42f
        // Each tail is a five-point polygon from the knot down to a forked end. The point at 86%
        // of h cuts the notch between the two bottom corners.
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
        // Each loop is two cubic curves that leave the knot centre and return to it. The right
        // loop mirrors the left by flipping the sign of the x offsets.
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
        // All four shapes are first drawn in the shadow colour, shifted by 2% of w and 4% of h,
        // before the coloured fills.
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
        // The knot is drawn last, filled and then outlined, so it hides the point where the loops
        // and tails meet.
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
        // The cut depth is 38% of the height. For example, with h = 20 the two V notches reach 7.6
        // in from each end.
        val w = size.width; val h = size.height; val cut = h * 0.38f
        val path = Path().apply {
            moveTo(0f, 0f); lineTo(w, 0f); lineTo(w - cut, h / 2); lineTo(w, h); lineTo(0f, h)
            lineTo(cut, h / 2); close()
        }
        // The shadow is offset by fixed pixel amounts, not scaled sizes, before the red fill and
        // the 3-pixel dark outline.
        translate(3f, 5f) { drawPath(path, shadow) }
        drawPath(path, red)
        drawPath(path, dark, style = Stroke(3f))
    }

@Composable
private fun PurchaseRow(r: Redemption, today: String) {
    // Dates are labelled relative to today when possible, falling back to a day.month form.
    val dateLbl = when {
        r.date == today -> tr("сегодня", "today", "hoy")
        // If today fails to parse, this yields null, which never equals a date string, so the
        // branch is skipped.
        r.date == runCatching { LocalDate.parse(today).minusDays(1).toString() }.getOrNull() ->
            tr("вчера", "yesterday", "ayer")
        // A yyyy-MM-dd date becomes "dd.MM". Shorter strings give an empty label, which the join
        // below drops.
        r.date.length >= 10 -> r.date.substring(8, 10) + "." + r.date.substring(5, 7)
        else -> ""
    }
    // Any status not listed here, including "done", falls through to the green check.
    val (statusIcon, statusColor) = when (r.status) {
        "pending" -> R.drawable.lw_ui_hourglass to Lw.orange
        "declined", "cancelled", "withdrawn" -> R.drawable.lw_ui_close to Lw.red
        else -> R.drawable.lw_ui_check to Lw.green
    }
    Row(
        Modifier.fillMaxWidth().height(96.px).lwCard(25).padding(start = 36.px, end = 54.px),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Label, date and status text are joined with " · ", blank parts dropped, and trimmed to
        // one line with weight 1. The status icon always stays visible.
        LwText(
            listOf(r.label(), dateLbl, r.statusText()).filter { it.isNotBlank() }.joinToString(" · "),
            31, Lw.muted, FontWeight.W700, Modifier.weight(1f), maxLines = 1,
        )
        LwIcon(statusIcon, size = 42.px, tint = statusColor)
    }
}
