package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.telvenix.R
import com.telvenix.remote.Reward

// 一张奖励卡（不设宽）；why 非空时卡片置灰、加锁，不能买
@Composable
private fun RewardCard(r: Reward, why: String?, bought: Int,
                       modifier: Modifier, onBuy: () -> Unit) {
    // Any non-null reason locks the card, even an empty one; there is no separate flag.
    val off = why != null
    Box(modifier.height(470.px)) {
        Box(
            Modifier.fillMaxSize().lwCard(28, if (off) Color(0xFFEDEDE8) else Lw.cream),
        ) {
        Column(Modifier.fillMaxSize().padding(horizontal = 24.px),
               horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(Modifier.height(28.px))
            Box(Modifier.size(234.px, 190.px), contentAlignment = Alignment.Center) {
                // The lock is drawn after the dimmed art in a centred Box, so it sits on top.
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
                LwText(r.label(), 32, fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center, maxLines = 1)
            }
            // 最多两行，高度固定
            Box(Modifier.height(80.px), contentAlignment = Alignment.TopCenter) {
                // Blank parts are dropped before joining, so there is never a stray " · ". A blank
                // hint with rules "x" shows just "x".
                LwText(listOf(r.hint(), childRules(r)).filter { it.isNotBlank() }
                    .joinToString(" · "), 22, Lw.muted,
                    FontWeight.SemiBold, textAlign = TextAlign.Center, maxLines = 2)
            }
            // The fixed heights above plus this weight keep the button at the same height on every
            // card.
            Spacer(Modifier.weight(1f))
            if (off) {
                Box(Modifier.width(286.px).height(65.px)
                    .clip(RoundedCornerShape(22.px))
                    .background(Color(0xFFF4D8DF)), contentAlignment = Alignment.Center) {
                    LwText(why ?: "", 25, Color(0xFFA04459), maxLines = 1)
                }
            } else {
                // clickable comes before padding, so the whole pill takes the tap, not just the
                // inner content.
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
        // Drawn after the card so it overlaps it. The negative offset pushes it past the top-left
        // corner.
        if (bought > 0) {
            LwBoughtBow(bought,
                Modifier.align(Alignment.TopStart).offset((-22).px, (-26).px))
        }
    }
}
