package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telvenix.logic.tr
import com.telvenix.remote.Reward
import com.telvenix.remote.TasksState

private val Chip = Color(0xFFE2E1DB)

// Photo-first, big-print, one-tap card.
@Composable
private fun IndRewardCard(
    r: Reward, why: String?, s: TasksState,
    modifier: Modifier,
    onBuy: (Reward) -> Unit, onGoal: ((Reward) -> Unit)?,
) {
    // Only the reward whose id matches goalRewardId shows the saving state.
    val goal = s.goalRewardId == r.id
    // Clip and border use the same cut shape, so the outline follows the clipped corners.
    Column(
        modifier = modifier.clip(IndCut(12.ip)).border(1.dp, Ind.ink.copy(alpha = 0.3f), IndCut(12.ip))
            .padding(12.ip),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
    ) {
        if (r.isTime()) {
            // Time treat: fixed-size picture beside label, hint and price.
            Row(verticalAlignment = Alignment.CenterVertically) {
                IndRewardPicture(r, Modifier.size(150.ip, 130.ip), 100)
                Spacer(Modifier.width(16.ip))
                // weight(1f) lets the text column take whatever width is left after the fixed 150
                // picture and 16 spacer.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    IndDisplay(r.label(), 34, Ind.ink, maxLines = 2)
                    val hint = r.hint(); if (hint.isNotBlank()) IndText(hint, 22, Ind.ink, maxLines = 2)
                    IndPrice(r)
                }
            }
        } else {
            // Other rewards: full-width picture above the label.
            IndRewardPicture(r, Modifier.fillMaxWidth().aspectRatio(1.6f), 110)
            Spacer(Modifier.height(12.ip))
            IndDisplay(r.label(), 36, Ind.ink, maxLines = 2)
            IndPrice(r)
        }
        // Rules are shown under both layouts and are hidden when blank.
        val rules = childRules(r)
        if (rules.isNotBlank()) IndText(rules, 22, Ind.muted, maxLines = 2)
        // Keep the buy/save row visually on the card footer; weight keeps it anchored.
        Spacer(Modifier.weight(1f)); Spacer(Modifier.height(10.ip))
        // "Why not buy" note replaces the buttons entirely
        if (why != null) {
            // The chip only becomes tappable when onGoal is given, so a blocked reward can still
            // be set as the saving goal. Padding comes after clickable so the whole chip responds
            // to a tap.
            val chipMod =
                Modifier.fillMaxWidth().heightIn(min = 76.ip).clip(IndCut(10.ip))
                    .background(Chip).then(if (onGoal != null) Modifier.clickable { onGoal(r) } else Modifier)
                    .padding(8.ip)
            Column(
                modifier = chipMod,
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                IndText(why, 26, Ind.muted, maxLines = 2, textAlign = TextAlign.Center)
                if (onGoal != null) {
                    IndText(
                        tr(
                            if (goal) "★ копишь на это" else "копить на это",
                            if (goal) "★ saving for this" else "save for this",
                            if (goal) "★ ahorras para esto" else "ahorrar para esto",
                        ),
                        22, if (goal) Ind.okOnLight else Ind.ink, maxLines = 1,
                    )
                }
            }
        } else {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.ip), verticalAlignment = Alignment.Top,
            ) {
                // A 1.2 to 1 weight makes the buy button slightly wider than the save button.
                // Without onGoal, the buy button alone takes the full row.
                Box(
                    Modifier.weight(1.2f).heightIn(min = 76.ip).clip(IndCut(10.ip)).background(Ind.lime)
                        .clickable { onBuy(r) },
                    contentAlignment = Alignment.Center,
                ) {
                    // Time rewards are bought directly. All other rewards become a request,
                    // labelled "Ask".
                    IndDisplay(
                        tr(if (r.isTime()) "Купить" else "Попросить", if (r.isTime()) "Buy" else "Ask", if (r.isTime()) "Comprar" else "Pedir"),
                        32, Ind.ink, maxLines = 1,
                    )
                }
                if (onGoal != null) {
                    // When this reward is the goal, the colours flip to an ink background with
                    // lime text, so the active goal stands out.
                    Box(
                        Modifier.weight(1f).heightIn(min = 76.ip).clip(IndCut(10.ip))
                            .background(if (goal) Ind.ink else Chip)
                            .border(1.dp, Ind.ink.copy(alpha = 0.4f), IndCut(10.ip)).clickable { onGoal(r) },
                        contentAlignment = Alignment.Center,
                    ) {
                        IndDisplay(
                            tr(if (goal) "Копишь" else "Копить", if (goal) "Saving" else "Save", if (goal) "Ahorras" else "Ahorrar"),
                            30, if (goal) Ind.lime else Ind.ink, maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}
