/*
 * Compose pieces for a settings list: a tappable row with an optional trailing value and chevron,
 * a switch row, and a thin divider. Both rows lay out an icon, a spacer, a weighted text column,
 * then trailing content. They hold no state of their own: callers pass in the current values and
 * receive clicks or changes through lambdas.
 */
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** Строка настроек: иконка, заголовок, подпись, необязательное значение и шеврон при наличии onClick. */
@Composable

fun IndSettingsRow(
    icon: Int,
    title: String,
    sub: String?,
    value: String? = null,
    danger: Boolean = false,
    iconColor: Color = if (danger) Ind.danger else Ind.ink,
    onClick: (() -> Unit)?
) {
    // clickable comes before padding, so the vertical padding is inside the touch area; with a
    // null onClick no clickable is added, and the row stays inert.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 110.ip)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = 14.ip),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IndIcon(icon, 70, iconColor)
        Spacer(Modifier.width(34.ip))
        // weight(1f) gives the text the remaining width, so the value (capped at 300.ip) and the
        // chevron keep their size.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.ip)) {
            IndDisplay(title, 38, if (danger) Ind.danger else Ind.ink, maxLines = 2)
            if (sub != null) IndText(sub, 26, Ind.muted)
        }
        // The trailing value is optional and is right-aligned, so it lines up with the chevron
        // edge.
        if (value != null) {
            Spacer(Modifier.width(16.ip))
            IndText(
                value, 32, Ind.ink, Modifier.widthIn(max = 300.ip),
                maxLines = 2, align = TextAlign.End
            )
        }
        // The chevron is shown only when the row is clickable, so it is a visual hint that tapping
        // does something.
        if (onClick != null) {
            Spacer(Modifier.width(20.ip))
            IndChevron(Ind.ink, 30)
        }
    }
}

@Composable
fun IndSettingsSwitch(icon: Int, title: String, sub: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The tap reports !checked and nothing flips locally, so the caller must feed the new value
    // back as checked or the toggle will not move.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { onChange(!checked) }
            .semantics {
                // Role and toggleableState let accessibility services read the row as a switch
                // that is on or off, since the tap handler sits on the whole row.
                role = Role.Switch
                toggleableState = ToggleableState(checked)
            }
            .padding(vertical = 14.ip),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IndIcon(icon, 70, Ind.ink)
        Spacer(Modifier.width(34.ip))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.ip)) {
            IndDisplay(title, 38, Ind.ink, maxLines = 2)
            IndText(sub, 26, Ind.muted)
        }
        Spacer(Modifier.width(20.ip))
        // IndToggle receives only checked; taps are handled by the row's clickable above.
        IndToggle(checked)
    }
}

@Composable


fun IndSettingsDivider() {
    // The line is 1.5.dp high, measured in dp rather than ip, and uses ink at 0.25 alpha.
    Box(Modifier.fillMaxWidth().height(1.5.dp).background(Ind.ink.copy(0.25f)))
}
