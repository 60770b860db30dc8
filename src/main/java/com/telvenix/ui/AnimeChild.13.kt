package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import com.telvenix.logic.tr
import com.telvenix.remote.Reward

// Anime — карточка награды: арт + название (рукописное) + «сегодняшняя» цена + теги + действие
// «выбрать» либо причина, почему сейчас нельзя, и (если есть цель) прогресс с кнопкой «копить».

@Composable
private fun AnRewardCard(
    r: Reward, tone: AnTone, why: String?, goal: Boolean, balance: Int, modifier: Modifier,
    onBuy: () -> Unit, onGoal: (() -> Unit)?,
) {
    AnPanel(tone, modifier) {
        Column(Modifier.padding(all = 30.np), verticalArrangement = Arrangement.Top) {
            // When a reason blocks the choice, the art is dimmed to 55% opacity; it is also grayed
            // only when no goal button is offered.
            Image(
                painterResource(anRewardArt(r)), null,
                modifier = Modifier.align(Alignment.CenterHorizontally).size(210.np)
                    .alpha(if (why != null) 0.55f else 1f),
                colorFilter = if (why != null && onGoal == null) Gray else null,
            )
            AnHand(r.label(), 50, An.ink,
                Modifier.padding(top = 16.np).heightIn(min = 108.np), maxLines = 2, center = false)
            AnChip(
                tr("${r.priceNow} баллов", "${r.priceNow} points", "${r.priceNow} puntos"),
                AnTone.GOLD, "star", Modifier.padding(vertical = 12.np),
            )
            // Строка тегов: подсказка к награде плюс правила для ребёнка; пустые части пропускаются.
            val tag = listOf(r.hint(), childRules(r)).filter { it.isNotBlank() }
                .joinToString(" · ").takeIf { it.isNotBlank() }
            if (tag != null) AnText(tag, 26, An.inkMuted, maxLines = 2)
            // Takes the leftover height, pushing the action to the bottom of the panel.
            Spacer(Modifier.weight(1f))
            // A null reason means the reward can be chosen now; otherwise the reason replaces the
            // button.
            if (why == null) {
                AnButton(tr("Выбрать", "Choose", "Elegir"), AnTone.PAPER,
                    Modifier.padding(top = 16.np).fillMaxWidth(), onClick = onBuy)
            } else {
                // The progress below divides by a price of at least 1, so a zero price cannot
                // divide by zero; balance 30 at price 120 gives 0.25.
                AnText(why, 26, An.inkMuted, Modifier.padding(top = 12.np), maxLines = 2)
                // Цель: прогресс баланса к цене и кнопка «Копить» (или «Копишь», если цель уже выбрана).
                onGoal?.let { g ->
                    AnProgress(balance.toFloat() / r.priceNow.coerceAtLeast(1), tone,
                        Modifier.padding(vertical = 14.np))
                    // The goal flag switches both the label and the tone to gold.
                    AnButton(
                        tr(if (goal) "Копишь ☆" else "Копить",
                           if (goal) "Saving ☆" else "Save up",
                           if (goal) "Ahorras ☆" else "Ahorrar"),
                        if (goal) AnTone.GOLD else AnTone.PAPER, Modifier.fillMaxWidth(), icon = "lock", onClick = g)
                }
            }
        }
    }
}
