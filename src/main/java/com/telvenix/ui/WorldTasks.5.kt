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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.TaskDef

private val InnerFill = Color(0xFFFFFCF4)
private val InnerBorder = Color(0xFFECE2CF)

@Composable
private fun BoardJob(t: TaskDef, bid: Int?, gender: String, canTake: Boolean, onTake: (TaskDef) -> Unit, onBid: (TaskDef) -> Unit) {
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(getPx(24))).background(InnerFill).border(getPx(2), InnerBorder, RoundedCornerShape(getPx(24))).padding(start = getPx(16), end = getPx(38), top = getPx(28), bottom = getPx(50))) {
        Row(verticalAlignment = Alignment.Top) {
            Box(Modifier.size(getPx(128)).clip(CircleShape).background(Lw.iconBg), contentAlignment = Alignment.Center) { LwArt(lwTaskArt(t.title), Modifier.size(getPx(112))) }
            Column(Modifier.weight(1f).padding(start = getPx(26))) {
                // The title takes weight 1f, so the points badge keeps its full width and a long
                // title gives way first.
                Row(verticalAlignment = Alignment.CenterVertically) { LwText(t.title, 38, modifier = Modifier.weight(1f)); LwPoints("+" + t.points, 35, iconSize = 50) }
                Spacer(Modifier.height(getPx(18)))
                // listOfNotNull drops the rows whose condition fails. The deadline row shows only
                // when offerUntil is positive, photo only when required, and the penalty only when
                // above zero. The clock row always appears.
                val bits = listOfNotNull(
                    if (t.offerUntil > 0) R.drawable.lw_ui_calendar to tr(
                        "на доске до ${whenText(t.offerUntil)}",
                        "on the board until ${whenText(t.offerUntil)}",
                        "en el tablero hasta ${whenText(t.offerUntil)}",
                    ) else null,
                    (R.drawable.lw_ui_clock to tr(
                        "на выполнение ${hours(t.takeHours)}",
                        "${hours(t.takeHours)} to do it",
                        "${hours(t.takeHours)} para hacerlo",
                    )),
                    if (t.photo) R.drawable.lw_ui_camera to tr("с фото", "with photo", "con foto") else null,
                    if (t.penalty > 0) R.drawable.lw_ui_warning to tr("бросишь −${t.penalty}", "drop −${t.penalty}", "si lo dejas −${t.penalty}") else null,
                )
                // Each detail row has a fixed 48 height and one line of text, so long text is cut
                // off instead of wrapping.
                for ((ico, text) in bits) { Row(Modifier.height(getPx(48)), verticalAlignment = Alignment.CenterVertically) { LwIcon(ico, getPx(30), Color(0xFF526876)); Spacer(Modifier.width(getPx(12))); LwText(text, 28, color = Lw.muted, weight = FontWeight.SemiBold, maxLines = 1) } }
            }
        }
        // Indents the bid note and buttons past the 128 icon so they sit under the text column.
        Column(Modifier.padding(start = getPx(152))) {
            // The offer note shows only while a bid exists. Only the Russian text changes with
            // gender.
            if (bid != null) { Spacer(Modifier.height(getPx(16))); Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(getPx(20))).background(Color(0xFFFFF0D3)).padding(horizontal = getPx(24), vertical = getPx(20)), verticalAlignment = Alignment.CenterVertically) { LwIcon(R.drawable.lw_ui_tag, getPx(34), Lw.green); Spacer(Modifier.width(getPx(14))); LwText(tr(
                "Ты ${byGender(gender, "предложил", "предложила", "предложил(а)")} $bid — ждём ответа родителя",
                "You offered $bid — waiting for the parent",
                "Ofreciste $bid: esperando a los padres",
            ), 25, Lw.muted, FontWeight.Bold) } }
            Spacer(Modifier.height(getPx(35)))
            Row(horizontalArrangement = Arrangement.spacedBy(getPx(22)), verticalAlignment = Alignment.Top) {
                // Weights 358:378 split the width left after the 22 gap. Taking follows canTake,
                // but the price button is always enabled.
                WorldSmallButton(tr("Беру", "I'll do it", "Me lo quedo"), true, Modifier.weight(358f), enabled = canTake, onClick = { onTake(t) })
                WorldSmallButton(tr("Своя цена", "My price", "Mi precio"), false, Modifier.weight(378f), onClick = { onBid(t) })
            }
        }
    }
}
