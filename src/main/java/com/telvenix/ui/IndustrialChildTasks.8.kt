package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.TaskDef

// Background of the "take" button while the task can't be taken.
private val Chip = Color(0xFFE2E1DB)

/**
 * Card for one task offered to a child. The take button follows canTake, but the price offer stays
 * available either way.
 */
@Composable
private fun IndJobCard(
    t: TaskDef, bid: Int?, gender: String, canTake: Boolean,
    onTake: (TaskDef) -> Unit, onBid: (TaskDef) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth().clip(IndCut(14.ip)).border(1.dp, Ind.ink.copy(alpha = 0.30f), IndCut(14.ip)).padding(12.ip),
        verticalArrangement = Arrangement.spacedBy(12.ip),
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.Top) {
            IndArtBox(t.title, 230, 160, R.drawable.ind_ic_tool)
            Column(Modifier.weight(1f).padding(start = 22.ip)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The title takes the leftover width so the "+points" figure always stays
                    // visible at the right edge.
                    IndDisplay(t.title, 42, Ind.ink, Modifier.weight(1f), maxLines = 2)
                    IndDisplay("+${t.points}", 42, Ind.ink, maxLines = 1)
                }
                Box(
                    Modifier.padding(vertical = 10.ip).fillMaxWidth().height(1.dp).background(Ind.ink.copy(alpha = 0.20f))
                )
                // Min intrinsic height gives the fillMaxHeight divider the height of the text
                // columns instead of letting it stretch without bound.
                Row(Modifier.height(IntrinsicSize.Min), verticalAlignment = Alignment.CenterVertically) {
                    // An offerUntil of zero or less means no board deadline. The clock column and
                    // its divider are then left out, and the duration column takes the whole row.
                    if (t.offerUntil > 0L) {
                        IndIcon(R.drawable.ind_ic_clock_bold, 44, Ind.ink)
                        Spacer(Modifier.width(12.ip))
                        Column(Modifier.weight(1f)) {
                            IndText(tr("На доске до", "On the board until", "En el tablero hasta"), 22, Ind.ink, maxLines = 1)
                            IndDisplay(whenText(t.offerUntil), 28, Ind.ink, maxLines = 1)
                        }
                        Box(Modifier.padding(horizontal = 10.ip).width(1.dp).fillMaxHeight().background(Ind.ink.copy(alpha = 0.20f)))
                    }
                    IndIcon(R.drawable.ind_ic_hourglass, 44, Ind.ink)
                    Spacer(Modifier.width(12.ip))
                    Column(modifier = Modifier.weight(1f)) {
                        IndText(tr("Длительность", "Time to do", "Duración"), 22, Ind.ink, maxLines = 1)
                        IndDisplay(hours(t.takeHours), 28, Ind.ink, maxLines = 1)
                    }
                }
                // Optional notes are joined with " · ". For example, a photo task with penalty 5
                // reads "with photo · drop −5". With neither, s is empty and no line is drawn.
                val s = listOfNotNull(
                    if (t.photo) tr("с фото", "with photo", "con foto") else null,
                    if (t.penalty > 0) tr("бросишь −${t.penalty}", "drop −${t.penalty}", "si lo dejas −${t.penalty}") else null
                ).joinToString(" · ")
                if (s.isNotEmpty()) IndText(s, 22, Ind.muted, modifier = Modifier.padding(top = 6.ip), maxLines = 1)
            }
        }
        // A non-null bid is a pending offer. Only then is the waiting notice shown.
        if (bid != null) {
            IndText(tr("Ты ${byGender(gender, "предложил", "предложила", "предложил(а)")} $bid — ждём ответа родителя", "You offered $bid — waiting for the parent", "Ofreciste $bid: esperando a los padres"), 26, Ind.okOnLight)
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.ip), verticalAlignment = Alignment.Top) {
            // When canTake is false, the button turns grey and ignores clicks.
            Box(
                modifier = Modifier.weight(1f).heightIn(min = 80.ip).clip(IndCut(10.ip))
                    .background(if (canTake) Ind.lime else Chip)
                    .clickable(enabled = canTake) { onTake(t) },
                contentAlignment = Alignment.Center
            ) {
                IndDisplay(tr("Беру задание", "I'll do it", "Me lo quedo"), 36, if (canTake) Ind.ink else Ind.muted, maxLines = 1)
            }
            // This button has no enabled flag, so an offer can be made even when taking is
            // blocked.
            Box(
                modifier = Modifier.weight(1f).heightIn(min = 80.ip).clip(IndCut(10.ip))
                    .border(1.5f.dp, Ind.ink, IndCut(10.ip))
                    .clickable { onBid(t) },
                contentAlignment = Alignment.Center
            ) {
                IndDisplay(tr("Своя цена", "Name a price", "Mi precio"), 36, Ind.ink, maxLines = 1)
            }
        }
    }
}
