package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.telvenix.R
import com.telvenix.data.ControlSettings
import com.telvenix.logic.formatDuration
import com.telvenix.logic.tr
import com.telvenix.remote.Reward
import com.telvenix.remote.TasksState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.telvenix.remote.Redemption
import java.time.LocalDate

// Second copies: IndShopBlock (dark panel) and the reward rows IndRewardRow/IndGoalRow, written for
// another Reward model. Built instead: IndShopBlock in IndustrialShopKt.kt and IndRewardCard in
// IndustrialShop.kt (this file is listed in build-excludes.txt).

private val IndRed = Color(0xFFE5333A)

@Composable
private fun IndShopBlock(
    title: String,
    trailing: String?,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().clip(IndCut(14.ip))
            .background(Ind.panel)
            .padding(22.ip),
        verticalArrangement = Arrangement.spacedBy(12.ip),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IndDisplay(title, 32, color = Ind.onPanel, modifier = Modifier.weight(1f))
            // A null trailing value leaves the title alone across the full width.
            trailing?.let {
                IndDisplay(it, 24, color = Ind.onPanel.copy(alpha = 0.7f),
                    modifier = Modifier.padding(start = 8.ip))
            }
        }
        content()
    }
}

/**
 * Реальная награда. «Купить» здесь — заявка, которую одобряет родитель.
 */
@Composable
private fun IndRewardRow(
    r: Reward,
    prefs: ControlSettings,
    balance: Int,
    onBuy: (Reward) -> Unit,
) {
    val canAfford = balance >= r.cost
    // This never goes below zero, so an affordable reward has shortBy 0. For example, cost 30 and
    // balance 12 give 18.
    val shortBy = (r.cost - balance).coerceAtLeast(0)
    // Keyed on onBuy and r, so the row gets a new lambda only when one of them changes.
    val onClick = remember(onBuy, r) { { onBuy(r) } }
    IndSlab(
        modifier = Modifier.fillMaxWidth(),
        fill = Ind.panel,
        ink = Ind.onPanel,
        enabled = true,
        pad = 18.ip,
        onClick = onClick,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(12.ip)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IndIcon(R.drawable.ind_ic_star, 56, color = Ind.lime)
                Spacer(Modifier.width(16.ip))
                Column(modifier = Modifier.weight(1f)) {
                    // Real rewards show the name through prefs.loc, while goal rows use r.name as
                    // it is.
                    IndDisplay(r.icon + " " + prefs.loc(r.name), 32, color = Ind.onPanel, maxLines = 2)
                    Spacer(Modifier.height(4.ip))
                    // The "have" figure is capped at cost. For example, balance 50 on a cost of 30
                    // shows 30.
                    IndDisplay(
                        tr("ценой ${r.cost} · ты на ${minOf(balance, r.cost)}",
                            "costs ${r.cost} · you have ${minOf(balance, r.cost)}",
                            "cuesta ${r.cost} · tienes ${minOf(balance, r.cost)}"),
                        26, color = Ind.onPanel.copy(alpha = 0.7f),
                    )
                }
                Spacer(Modifier.width(12.ip))
                if (canAfford) {
                    IndPill(tr("ЗАЯВКА", "REQUEST", "PEDIR"), Ind.yellow, Ind.ink)
                } else {
                    IndPill(tr("ЕЩЁ ${shortBy} · КОПИ", "NEED ${shortBy} MORE", "FALTAN ${shortBy}"), IndRed, Ind.onPanel)
                }
            }
        }
    }
}

/**
 * Роздых и цель. Роздых тратится сразу, цель только копится.
 */
@Composable
private fun IndGoalRow(
    r: Reward,
    balance: Int,
    onGoal: (Reward) -> Unit,
) {
    val isRest = r.isActiveRest
    val canRest = isRest && balance >= r.cost
    // The target is the larger of goalTarget and cost, and never below 1, so the division in the
    // progress bar never divides by zero. For example, goalTarget 0 and cost 0 give 1, and
    // goalTarget 50 with cost 80 gives 80.
    val target = r.goalTarget.coerceAtLeast(r.cost.coerceAtLeast(1))
    IndSlab(
        modifier = Modifier.fillMaxWidth(),
        fill = if (isRest) Ind.mint else Ind.ivory,
        ink = Ind.ink,
        enabled = !isRest || canRest,
        pad = 18.ip,
        onClick = if (isRest) ({ if (canRest) onGoal(r) }) else null,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(10.ip)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IndCorner(if (isRest) Ind.mint else Ind.yellow, 26.ip)
                Spacer(Modifier.width(14.ip))
                Column(modifier = Modifier.weight(1f)) {
                    IndDisplay(r.icon + " " + r.name, 30, color = Ind.ink, maxLines = 2)
                    IndDisplay(
                        if (isRest) {
                            tr("берёшь СРАЗУ · отдыхаешь ${r.cost} ${r.costUnit}", "early rest · ${r.cost} ${r.costUnit} here", "descanso ya · ${r.cost} ${r.costUnit}")
                        } else r.desc,
                        24, color = Ind.ink.copy(alpha = 0.65f),
                    )
                }
                Spacer(Modifier.width(10.ip))
                if (isRest) {
                    IndPill(if (canRest) tr("БЕРУ", "TAKE", "USAR") else tr("МАЛО БАЛЛОВ", "FEW POINTS", "POCOS PUNTOS"),
                        if (canRest) Ind.mint else Ind.panel,
                        if (canRest) Ind.ink else Ind.onPanel)
                } else {
                    IndDisplay("${balance} / $target", 26, color = Ind.ink)
                }
            }
            if (!isRest) {
                // The fill is capped at 1, so a balance past the target shows a full bar. For
                // example, balance 120 against target 80 gives 1.0.
                IndBar(progress = (balance.toFloat() / target).coerceAtMost(1f),
                    modifier = Modifier.fillMaxWidth())
                IndDisplay(
                    tr("ещё ${(target - balance).coerceAtLeast(0)} — и родитель даёт приз",
                        "${(target - balance).coerceAtLeast(0)} to go, then the prize",
                        "${(target - balance).coerceAtLeast(0)} más y el premio"),
                    22, color = Ind.ink.copy(alpha = 0.7f),
                )
            }
        }
    }
}
