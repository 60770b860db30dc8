package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.telvenix.logic.tr
import com.telvenix.remote.TaskDef

@Composable
private fun BoxScope.anBoardCardContent(
    task: TaskDef, bid: Int?, gender: String, canTake: Boolean,
    onTake: (TaskDef) -> Unit, onBid: (TaskDef) -> Unit,
) {
    Column(Modifier.padding(36.np), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = painterResource(anTaskArt(task.title)),
                contentDescription = null,
                modifier = Modifier.size(200.np),
            )
            // weight(1f) gives this column all the row width left after the 200.np art and the
            // chip, so long titles wrap here (up to 2 lines) instead of pushing the chip off.
            Column(Modifier.weight(1f).padding(start = 26.np, end = 12.np)) {
                AnHand(task.title, size = 54, ink = An.ink, maxLines = 2, underline = false)
                AnText(
                    listOfNotNull(
                        tr("на ${hours(task.takeHours)}", "${hours(task.takeHours)}", "${hours(task.takeHours)}"),
                        if (task.photo) tr("с фото", "photo", "foto") else null,
                    ).joinToString(" · "),
                    size = 30, color = An.inkMuted, maxLines = 1,
                )
                if (bid != null) {
                    // The gendered verb is used only in the Russian string; the English and
                    // Spanish texts ignore g.
                    val g = byGender(gender, "предложил", "предложила", "предложил(а)")
                    AnText(
                        tr(
                            "Ты $g $bid — ждём ответа",
                            "You offered $bid — waiting",
                            "Ofreciste $bid: esperando",
                        ),
                        size = 28, color = An.inkMuted, maxLines = 2,
                    )
                }
            }
            AnChip("+${task.points}", AnTone.GOLD)
        }
        Spacer(Modifier.height(28.np))
        Row(horizontalArrangement = Arrangement.spacedBy(20.np), verticalAlignment = Alignment.Top) {
            // The 1.4f : 1f weights give this button about 58% of the width left after the 20.np
            // gap. It is disabled when canTake is false, while the price button gets no enabled
            // flag.
            AnButton(
                text = tr("Хочу попробовать", "I'll try it", "Lo intento"),
                tone = AnTone.PAPER,
                modifier = Modifier.weight(1.4f),
                enabled = canTake,
                onClick = { onTake(task) },
            )
            AnButton(
                text = tr("Своя цена", "My price", "Mi precio"),
                tone = AnTone.GOLD,
                modifier = Modifier.weight(1f),
                onClick = { onBid(task) },
            )
        }
    }
}
