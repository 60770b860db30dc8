package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import com.telvenix.R
import com.telvenix.logic.tr

/**
 * Нижняя навигация детского экрана в индустриальных токенах: четыре таба,
 * индекс нажатого таба передаётся в [onSelect].
 */
@Composable
fun IndChildNav(selected: Int, onSelect: (Int) -> Unit) {
    val items = listOf(
        R.drawable.ind_ic_home to tr("Главная", "Home", "Inicio"),
        R.drawable.ind_ic_clipboard to tr("Задания", "Tasks", "Tareas"),
        R.drawable.ind_ic_bag to tr("Магазин", "Shop", "Tienda"),
        R.drawable.ind_ic_person to tr("Профиль", "Profile", "Perfil"),
    )
    // The ivory background is applied before navigationBarsPadding, so it extends under the system
    // navigation bar while the row sits above it.
    Box(
        Modifier.fillMaxWidth().background(Ind.ivory).navigationBarsPadding()
            .padding(start = 12.ip, top = 6.ip, end = 12.ip, bottom = 10.ip),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            Modifier.fillMaxWidth().clip(IndCut(22.ip)).background(Ind.panel).padding(10.ip),
            horizontalArrangement = Arrangement.spacedBy(8.ip),
            verticalAlignment = Alignment.Top,
        ) {
            // The list order defines the tab indices passed to onSelect and compared with
            // selected, so reordering items changes which index means which tab. A selected value
            // outside 0..3 highlights no tab.
            items.forEachIndexed { i, (icon, label) ->
                val isSelected = i == selected
                // weight(1f) gives the four tabs equal widths. Clip comes before background and
                // clickable, so both the lime fill and the click ripple take the cut shape.
                // Padding comes last, so the whole tile is clickable.
                Column(
                    modifier = Modifier.weight(1f).heightIn(min = 112.ip)
                        .clip(IndCut(14.ip))
                        .background(if (isSelected) Ind.lime else Color.Transparent)
                        .clickable { onSelect(i) }
                        .semantics { role = Role.Tab; this.selected = isSelected }
                        .padding(vertical = 10.ip),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    IndIcon(icon, 54, if (isSelected) Ind.ink else Ind.onPanel)
                    Spacer(Modifier.height(6.ip))
                    // The selected label uses the display style at size 30, the others text at
                    // size 28. maxLines = 1 keeps longer translations from wrapping.
                    if (isSelected) {
                        IndDisplay(label, size = 30, color = Ind.ink, maxLines = 1)
                    } else {
                        IndText(label, size = 28, color = Ind.onPanel, maxLines = 1)
                    }
                }
            }
        }
    }
}
