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
            // The weighted spacer pushes the balance pill to the right edge.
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
                LwText(tr("${s.balance} баллов", "${s.balance} points", "${s.balance} puntos"), 35, maxLines = 1)
            }
        }
        // The weekly reset notice appears only when the config enables weekly reset.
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

        // Rewards are split by isTime into two sections. Each section, with its trailing spacer,
        // is skipped when it has no rewards.
        val realLife = s.rewards.filter { !it.isTime }
        if (realLife.isNotEmpty()) {
            ShopTitle(tr("В жизни", "Real life", "En la vida real"), tr("с одобрения родителя", "parent approves", "con aprobación"))
            Spacer(Modifier.height(22.px))
            Column(verticalArrangement = Arrangement.spacedBy(20.px)) {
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
            // The remaining-time banner appears only when a positive daily cap is configured. A
            // cap of 0 hides it.
            if (s.config.timeCapMin > 0) {
                val remainingMin = s.timeLeftToBuy
                // Minutes become milliseconds as Long (45 min → 2,700,000 ms) so large values
                // cannot overflow Int. Zero or negative shows the "all bought" text instead.
                val capText = if (remainingMin > 0) {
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
            Column(Modifier.fillMaxWidth(), Arrangement.Top, Alignment.Start) {
                // The top and bottom art heights come from the width (width/5.4 and width/6.75).
                // FillBounds stretches the art to exactly that box.
                LwArt(
                    R.drawable.lw_shop_top,
                    Modifier.fillMaxWidth().aspectRatio(5.4f),
                    contentScale = ContentScale.FillBounds,
                )
                // The bitmap is loaded during composition so the draw lambda can read its pixel
                // size to scale each tile.
                val richMiddleBitmap = ImageBitmap.imageResource(R.drawable.lw_shop_middle)
                Column(
                    Modifier
                        .fillMaxWidth()
                        .drawBehind {
                            // Баннерный фон заполняет всю ширину карточки и повторяется по высоте.
                            val sourceTileHeight = size.width * richMiddleBitmap.height / richMiddleBitmap.width
                            // Tiles are stacked from the top edge and the loop runs while any
                            // height is still uncovered, so the last tile may be cut short.
                            var top = 0f
                            while (top < size.height) {
                                // The last tile is drawn only as tall as the space left. For
                                // example, 1000 px width, a 200×100 bitmap (a 500 px tile) and a
                                // 1200 px column give tiles of 500, 500 and 200.
                                val drawHeight = minOf(sourceTileHeight, size.height - top)
                                // The source height is cropped by the same fraction as the
                                // destination, so a shortened last tile shows the top of the
                                // bitmap instead of squashing it. It is held at 1 or more so the
                                // source is never empty. The extra destination pixel covers gaps
                                // left by truncating float positions to Int.
                                drawImage(
                                    image = richMiddleBitmap,
                                    srcSize = IntSize(richMiddleBitmap.width, (richMiddleBitmap.height * drawHeight / sourceTileHeight).toInt().coerceAtLeast(1)),
                                    dstOffset = IntOffset(0, top.toInt()),
                                    dstSize = IntSize(size.width.toInt(), drawHeight.toInt() + 1),
                                )
                                // Advancing by the full tile height ends the loop after the
                                // shortened tile.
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
                                RewardCard(
                                    r = reward,
                                    why = blocked,
                                    bought = boughtCount(s, reward),
                                    modifier = Modifier.weight(1f),
                                    onBuy = { onBuy(reward) },
                                )
                            }
                            // With an odd count, the last row gets an empty weighted slot so its
                            // single card keeps half the width, like the cards in full rows.
                            if (rewardPair.size == 1) Spacer(Modifier.weight(1f))
                        }
                    }
                }
                LwArt(
                    R.drawable.lw_shop_bottom,
                    Modifier.fillMaxWidth().aspectRatio(6.75f),
                    contentScale = ContentScale.FillBounds,
                )
            }
            Spacer(Modifier.height(20.px))
        }
        // История покупок и запросов родителю.
        val requests = s.redemptions.take(10)
        // Only the first 10 redemptions are listed, and the same 10 are passed to CancelRequests.
        if (requests.isNotEmpty()) {
            ShopTitle(tr("Мои покупки и запросы", "My purchases and requests", "Mis compras y peticiones"), null, 39)
            Spacer(Modifier.height(20.px))
            Column(verticalArrangement = Arrangement.spacedBy(16.px)) {
                requests.forEach { PurchaseRow(it, s.today) }
            }
            CancelRequests(requests)
        }
        Spacer(Modifier.height(40.px))
    }
}
