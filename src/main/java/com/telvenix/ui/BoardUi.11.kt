package com.telvenix.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// Stepper control: an optional label, a minus button, a value field and a plus button.
// The value field is only clickable when onValueClick is given.
@Composable
fun BoardStepper(label: String?, value: String, onMinus: () -> Unit, onValueClick: (() -> Unit)? = null, onPlus: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // A fixed label width keeps the buttons in the same place whatever the label's length;
        // longer labels are cut to one line.
        if (label != null) FbText(label, 40, modifier = Modifier.width(180.px), maxLines = 1)
        Box(modifier = Modifier.size(100.px).clickable { onMinus() }, contentAlignment = Alignment.Center) {
            // Unicode minus sign, not a hyphen.
            FbText("\u2212", 52)
        }
        // Takes all width left after the label and the two fixed-size buttons. With no
        // onValueClick, clicking is disabled, so taps do nothing.
        Box(modifier = Modifier.weight(1f).clickable(enabled = onValueClick != null) { onValueClick?.invoke() }, contentAlignment = Alignment.Center) {
            FbText(value, 50, maxLines = 1)
        }
        Box(modifier = Modifier.size(100.px).clickable { onPlus() }, contentAlignment = Alignment.Center) {
            FbText("+", 52)
        }
    }
}
