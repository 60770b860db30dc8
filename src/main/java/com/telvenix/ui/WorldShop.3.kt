package com.telvenix.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.Reward

/**
 * A non-null why blocks buying: the price and the button stop responding and the reason shows in
 * red.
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
    // This Box exists only so the bought bow can overlap the card's corner.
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
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight lets the label take the free width, keeping the price at the right
                // edge.
                LwText(r.label(), 37, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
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
            if (rules.isNotBlank())
                LwText(rules, 28, color = Lw.muted, fontWeight = FontWeight.SemiBold)
            if (why != null) LwText(why, 26, color = Color(0xFFA04459), fontWeight = FontWeight.Bold)

            Spacer(Modifier.height(24.px))
            // Stays clickable even when buying is blocked, so a reward can be saved for before it
            // is affordable.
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
            // Shares onBuy and the why == null rule with the price row, so both open the same
            // purchase.
            WorldSmallButton(tr("Попросить", "Ask for it", "Pedir"),
                true, Modifier.fillMaxWidth(), onClick = onBuy, enabled = why == null)

        }
    }
    // Drawn after the card so it sits on top; the negative offset pushes it past the card's
    // top-left corner, and a count of zero shows no bow.
    if (bought > 0) {
        LwBoughtBow(bought, Modifier
            .align(Alignment.TopStart)
            .offset(x = (-20).px, y = (-24).px))
    }
    }
}
