/*
 * Builds the child's shop screen from one TasksState snapshot and the ControlSettings. It stacks,
 * top to bottom: a balance header, an optional weekly-reset warning, reward cards split by isTime
 * into real-life and time groups, pending requests with a cancel action, and up to ten decided
 * redemptions. Actions leave the screen without changing state here. Buying goes out through
 * onBuy, choosing a saving goal through onGoal, and cancelling through the LocalCancelRequest
 * composition local. For each reward, blocker(prefs, s, r) decides whether its card shows action
 * buttons or a reason note. Every visible string passes three variants to tr in Russian, English,
 * Spanish order.
 */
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

/**
 * Fill shared by the picture and icon boxes, the blocked-reason panel and the unselected save
 * button in this file.
 */
private val Chip = Color(0xFFE2E1DB)
/**
 * Accent for the cancel action on pending requests and for the spent amount in history rows.
 */
private val IndRed = Color(0xFFE5333A)

/** Ребёнок — полноширинный список покупок. */
@Composable
fun IndustrialShop(
    prefs: ControlSettings,
    s: TasksState,
    onBuy: (Reward) -> Unit,
    onGoal: (Reward) -> Unit,
) {
    // The header sits outside the padded inner column, so it spans the full width while the blocks
    // below get 26 of horizontal padding.
    Column(
        modifier = Modifier.fillMaxWidth().background(Ind.ivory)
    ) {
        // The header's trailing slot shows s.balance as plain digits, so a balance of 120 renders
        // "120" followed by the points word.
        IndChildHeader(
            title = tr("Магазин", "Shop", "Tienda"),
        ) {
            // Большой баланс в шапке.
            Row(
                modifier = Modifier
                    .clip(IndCut(16.ip))
                    .background(Ind.panel)
                    .padding(horizontal = 24.ip, vertical = 14.ip),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IndIcon(R.drawable.ind_ic_star, 54, color = Ind.lime)
                Spacer(Modifier.width(14.ip))
                IndDisplay(s.balance.toString(), 60, color = Ind.lime, maxLines = 1)
                Spacer(Modifier.width(10.ip))
                IndDisplay(tr("баллов", "points", "puntos"), 30, color = Ind.onPanel, maxLines = 1)
            }
        }
        // Each block below is emitted only when its list is non-empty, so an empty category leaves
        // no title or gap behind.
        Column(
            modifier = Modifier.padding(horizontal = 26.ip),
            verticalArrangement = Arrangement.spacedBy(16.ip),
        ) {
            // Предупреждение о еженедельном сбросе.
            if (s.config.weeklyReset) {
                // The text takes weight 1f, so it wraps up to three lines in whatever width
                // remains beside the fixed icon and spacer.
                Row(
                    modifier = Modifier.fillMaxWidth().clip(IndCut(14.ip))
                        .background(Ind.yellow)
                        .padding(horizontal = 24.ip, vertical = 16.ip),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IndIcon(R.drawable.ind_ic_warning, 56, color = Ind.ink)
                    Spacer(Modifier.width(22.ip))
                    IndDisplay(weeklyResetText(), 32, color = Ind.ink, modifier = Modifier.weight(1f), maxLines = 3)
                }
            }
            // Реальные награды — всё, кроме времени.
            val real = s.rewards.filter { !it.isTime }
            // isTime splits the rewards, so each reward appears in exactly one of the two
            // blocks.
            if (real.isNotEmpty()) {
                // Only these cards receive onGoal, so only real rewards can be marked as the
                // saving goal.
                IndShopBlock(
                    tr("Реальные награды", "Real-life rewards", "Premios de la vida real"),
                    tr("с одобрения родителя", "parent approves", "con aprobación"),
                ) {
                    // Real rewards can also be chosen as the saving goal (onGoal).
                    IndGrid(real) { r, m -> IndRewardCard(r, blocker(prefs, s, r), s, m, onBuy, onGoal) }
                }
            }
            // Остаток на сегодня показывается, только если задан timeCapMin.
            val time = s.rewards.filter { it.isTime }
            // The subtitle is null when timeCapMin is 0 or below, and the block then shows no
            // remaining-time line at all.
            if (time.isNotEmpty()) {
                IndShopBlock(
                    tr("Время и доступ", "Time and access", "Tiempo y acceso"),
                    if (s.config.timeCapMin > 0) {
                        // timeLeftToBuy is treated as minutes and multiplied by 60000 to get
                        // milliseconds for formatDuration, so 15 minutes left becomes 900000.
                        val left = s.timeLeftToBuy
                        if (left > 0) {
                            tr("сегодня ещё ${formatDuration(left * 60000L)}",
                                "${formatDuration(left * 60000L)} more today",
                                "hoy ${formatDuration(left * 60000L)} más")
                        } else {
                            // A value of 0 or below, with a cap set, reads as the daily allowance
                            // being used up.
                            tr("на сегодня всё куплено", "all bought today", "todo comprado hoy")
                        }
                    } else null,
                ) {
                    // Passing null for onGoal removes the save button and makes the blocked-reason
                    // panel non-clickable on time cards.
                    IndGrid(time) { r, m -> IndRewardCard(r, blocker(prefs, s, r), s, m, onBuy, null) }
                }
            }
            // «Мои запросы» — заявки, которые ещё ждут решения.
            val pendingReqs = s.redemptions.filter { it.status == "pending" }
            // Only the exact status "pending" counts here, and the subtitle repeats the count of
            // these requests.
            if (pendingReqs.isNotEmpty()) {
                IndShopBlock(
                    tr("Мои запросы", "My requests", "Mis peticiones"),
                    tr("ждут решения: ${pendingReqs.size}", "waiting: ${pendingReqs.size}", "pendientes: ${pendingReqs.size}"),
                ) {
                    // The cancel handler comes from a composition local rather than a parameter,
                    // so whatever provides LocalCancelRequest higher up decides what cancelling
                    // does.
                    val cancel = LocalCancelRequest.current
                    pendingReqs.forEach { r ->
                        val onCancel = remember(cancel, r) { { cancel(r) } }
                        // The remember keyed on cancel and r keeps the same click lambda across
                        // recompositions until either one changes.
                        IndRequestRow(r, onCancel)
                    }
                }
            }
            // История — только решённые покупки.
            val history = s.redemptions.filter { it.status != "pending" }.take(10)
            // History is every non-pending redemption in the list order of s.redemptions, cut to
            // the first ten, so which ten appear depends on that order.
            if (history.isNotEmpty()) {
                IndShopBlock(tr("История покупок", "Purchase history", "Historial de compras"), null) {
                    Column(
                        modifier = Modifier.fillMaxWidth()
                            .clip(IndCut(12.ip))
                            .border(1.dp, Ind.ink.copy(alpha = 0.25f), IndCut(12.ip))
                    ) {
                        // A divider goes before every row except the first, so n rows get n − 1
                        // lines.
                        history.forEachIndexed { i, r ->
                            if (i > 0) Box(
                                Modifier.fillMaxWidth().height(1.dp)
                                    .background(Ind.ink.copy(alpha = 0.15f))
                            )
                            // s.today is passed so each row can label its own date as today or
                            // yesterday.
                            IndHistoryRow(r, s.today)
                        }
                    }
                }
            }
            // Trailing space keeps the last block clear of the screen's bottom edge.
            Spacer(Modifier.height(20.ip))
        }
    }
}



// Photo-first, big-print, one-tap card.
@Composable
private fun IndRewardCard(
    r: Reward, why: String?, s: TasksState,
    modifier: Modifier,
    onBuy: (Reward) -> Unit, onGoal: ((Reward) -> Unit)?,
) {
    // True when this reward's id matches goalRewardId. It switches the save button to inverted
    // colours and adds the star text.
    val goal = s.goalRewardId == r.id
    Column(
        modifier = modifier.clip(IndCut(12.ip)).border(1.dp, Ind.ink.copy(alpha = 0.3f), IndCut(12.ip))
            .padding(12.ip),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
    ) {
        // Time rewards use a compact side-by-side layout, while other rewards put a wide picture
        // on top.
        if (r.isTime) {
            // Time treat: fixed-size picture beside label, hint and price.
            Row(verticalAlignment = Alignment.CenterVertically) {
                IndRewardPicture(r, Modifier.size(150.ip, 130.ip), 100)
                Spacer(Modifier.width(16.ip))
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    IndDisplay(r.label(), 34, Ind.ink, maxLines = 2)
                    // The hint line is left out entirely when blank, so no empty space is reserved
                    // for it.
                    val hint = r.hint(); if (hint.isNotBlank()) IndText(hint, 22, Ind.ink, maxLines = 2)
                    IndPrice(r)
                }
            }
        } else {
            // Other rewards: full-width picture above the label.
            IndRewardPicture(r, Modifier.fillMaxWidth().aspectRatio(1.6f), 110)
            // The picture fills the width at a 1.6 aspect ratio, so a 320-wide card gets a
            // 200-high picture.
            Spacer(Modifier.height(12.ip))
            IndDisplay(r.label(), 36, Ind.ink, maxLines = 2)
            IndPrice(r)
        }
        // Rules text from childRules appears only when non-blank and is muted so it reads as
        // secondary to the price.
        val rules = childRules(r)
        if (rules.isNotBlank()) IndText(rules, 22, Ind.muted, maxLines = 2)
        // Keep the buy/save row visually on the card footer; weight keeps it anchored.
        Spacer(Modifier.weight(1f)); Spacer(Modifier.height(10.ip))
        // "Why not buy" note replaces the buttons entirely
        if (why != null) {
            // When a blocking reason exists, the whole panel becomes the goal toggle if onGoal is
            // given. A real reward that can't be afforded yet can still be picked as the saving
            // goal.
            val chipMod =
                Modifier.fillMaxWidth().heightIn(min = 76.ip).clip(IndCut(10.ip))
                    .background(Chip).then(if (onGoal != null) Modifier.clickable { onGoal(r) } else Modifier)
                    .padding(8.ip)
            Column(
                modifier = chipMod,
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                IndText(why, 26, Ind.muted, maxLines = 2, align = TextAlign.Center)
                // The save hint appears only on cards that accept goals, and it gains a star and a
                // different colour once this reward is the goal.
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
            // The buy box has weight 1.2 against 1 for save, giving it about 55% of the shared
            // width. Without onGoal it is the only weighted child and fills the row.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.ip), verticalAlignment = Alignment.Top,
            ) {
                Box(
                    Modifier.weight(1.2f).heightIn(min = 76.ip).clip(IndCut(10.ip)).background(Ind.lime)
                        .clickable { onBuy(r) },
                    contentAlignment = Alignment.Center,
                ) {
                    // Time rewards say Buy, while real rewards say Ask, matching the
                    // parent-approval subtitle of their block.
                    IndDisplay(
                        tr(if (r.isTime) "Купить" else "Попросить", if (r.isTime) "Buy" else "Ask", if (r.isTime) "Comprar" else "Pedir"),
                        32, Ind.ink, maxLines = 1,
                    )
                }
                if (onGoal != null) {
                    // A second tap on the save button calls onGoal again. What that does to the
                    // current goal depends on the caller.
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

// IndPrice draws a reward's current price row and, when discounted,
// the original price beside it.
@Composable
private fun IndPrice(reward: Reward) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Bottom) {
        // priceNow is the large figure. The points word is nudged up by bottom padding so its
        // baseline sits near the bigger number.
        IndDisplay(reward.priceNow.toString(), 52, Ind.ink, maxLines = 1)
        Spacer(Modifier.width(10.ip))
        IndText(tr("баллов", "points", "puntos"), 28, Ind.ink, Modifier.padding(bottom = 6.ip), maxLines = 1)
        // The discounted flag alone decides whether the original price appears. It is shown as
        // muted plain text beside the current one.
        if (reward.discounted) {
            Spacer(Modifier.width(10.ip))
            IndText("${reward.price}", 24, Ind.muted, Modifier.padding(bottom = 8.ip), maxLines = 1)
        }
    }
}

// Draws one pending redemption request row: its artwork or icon, its label,
// a waiting status and the cancel action.


@Composable
private fun IndRequestRow(r: Redemption, onCancel: () -> Unit) {
    // The row is laid out left to right as picture box, label column, cancel button.
    Row(modifier = Modifier.fillMaxWidth().clip(IndCut(12.ip))
        .border(1.dp, Ind.ink.copy(alpha = 0.25f), IndCut(12.ip)).padding(10.ip),
        verticalAlignment = Alignment.CenterVertically) {
        // Custom rewards that are not requests may have their own artwork.
        val art = if (r.kind == "custom" && !r.isRequest) indRewardArt(r.title) else null
        // Artwork is looked up only for custom rewards that are not requests. Otherwise an icon is
        // chosen, and isTimeRequest is checked before isAppRequest, so the clock wins if both are
        // true.
        Box(modifier = Modifier.size(170.ip, 96.ip).clip(IndCut(8.ip)).background(Chip), contentAlignment = Alignment.Center) {
            if (art != null) Image(painter = painterResource(art), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            else IndIcon(when { r.isTimeRequest -> R.drawable.ind_ic_clock_bold; r.isAppRequest -> R.drawable.ind_ic_apps; else -> R.drawable.ind_ic_trophy }, 50, Ind.ink)
        }
        // Weight 1f lets the label column absorb all space between the fixed picture box and the
        // cancel button.
        Column(modifier = Modifier.weight(1f).padding(start = 20.ip), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            IndText(r.label(), 28, Ind.ink, maxLines = 2)
            Row(verticalAlignment = Alignment.CenterVertically) {
                IndIcon(R.drawable.ind_ic_hourglass, 28, Ind.muted)
                Spacer(Modifier.width(8.ip))
                IndText(tr("Ждёт решения", "Waiting", "Pendiente"), 24, Ind.muted, maxLines = 1)
            }
        }
        // A tap calls onCancel straight away. No confirmation step is shown in this row.
        Row(modifier = Modifier.heightIn(min = 72.ip).clip(IndCut(10.ip)).background(IndRed.copy(alpha = 0.12f)).clickable(onClick = onCancel).padding(horizontal = 20.ip), verticalAlignment = Alignment.CenterVertically) {
            IndIcon(R.drawable.ind_ic_close, 32, IndRed)
            Spacer(Modifier.width(10.ip))
            IndDisplay(tr("Отменить", "Cancel", "Cancelar"), 30, IndRed, maxLines = 1)
        }
    }
}


/** Одна строка реального расхода: иконка, название, дата и цена. */
@Composable
private fun IndHistoryRow(r: Redemption, today: String) {
    // The date label is "today" when the date equals today, or "yesterday" when it equals today
    // minus one day. Otherwise it is reformatted to day.month from fixed character positions, and
    // dates shorter than ten characters give an empty label.
    val dayLabel = when (r.date) {
        today -> tr("сегодня", "today", "hoy")
        // If today fails to parse, getOrNull yields null, this branch matches no non-null date,
        // and the row falls through to the reformatted form.
        runCatching { LocalDate.parse(today).minusDays(1).toString() }
            .getOrNull() -> tr("вчера", "yesterday", "ayer")
        // "yyyy-MM-dd" -> "dd.MM"
        else -> if (r.date.length >= 10) r.date.substring(8, 10) + "." + r.date.substring(5, 7) else ""
    }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 14.ip, vertical = 12.ip),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier.size(70.ip, 56.ip).clip(IndCut(6.ip)).background(Chip),
            contentAlignment = Alignment.Center
        ) {
            // Bedtime and custom kinds get their own icons, and every other kind falls back to the
            // clock.
            IndIcon(
                when (r.kind) {
                    "bedtime" -> R.drawable.ind_ic_moon
                    "custom" -> R.drawable.ind_ic_trophy
                    else -> R.drawable.ind_ic_clock_bold
                },
                34, Ind.ink
            )
        }
        Column(Modifier.weight(1f).padding(start = 18.ip)) {
            IndText(r.label(), 26, Ind.ink, maxLines = 1)
            // Blank parts are dropped before joining with " · ", so a missing date label leaves
            // just the status with no stray separator.
            IndText(
                listOf(dayLabel, r.statusText()).filter { it.isNotBlank() }.joinToString(" · "),
                22, Ind.muted, maxLines = 1
            )
        }
        // Only a positive price shows a spent amount, so zero-price redemptions show no figure at
        // all.
        if (r.price > 0) {
            IndDisplay("−${r.price}", 34, IndRed, maxLines = 1)
        }
    }
}
