package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import com.telvenix.R
import com.telvenix.logic.tr

// Body of the parent PIN dialog: artwork, title, PIN entry boxes, error line and the two buttons.
// The text field is a 1px hidden input; tapping the row of boxes focuses it to bring up the keyboard.
@Composable private fun BoxScope.ParentPinDialog(
    title: String,
    focus: FocusRequester,
    pin: MutableState<String>,
    error: MutableState<String?>,
    onDismiss: () -> Unit,
    check: () -> Unit,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(start = 80.px, top = 25.px, end = 80.px, bottom = 90.px),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        FbArt(R.drawable.fb_tape, Modifier.size(width = 390.px, height = 95.px), ContentScale.FillBounds)
        Spacer(Modifier.height(45.px))
        FbIcon(R.drawable.fb_ui_lock, 125)
        Spacer(Modifier.height(40.px))
        FbText(title, 69, align = TextAlign.Center, hand = true)
        Spacer(Modifier.height(20.px))
        FbText(tr("PIN родителя", "Parent PIN", "PIN de padres"), 36, align = TextAlign.Center)
        Spacer(Modifier.height(40.px))
        Box(contentAlignment = Alignment.Center) {
            // Input keeps only digits and at most 8 of them, and any edit clears the error so the
            // borders turn blue again.
            BasicTextField(
                value = pin.value,
                onValueChange = {
                    pin.value = it.filter(Char::isDigit).take(8)
                    error.value = null
                },
                modifier = Modifier.size(1.px).focusRequester(focus),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            )
            // At least four boxes always show; more appear as digits are typed, at most 8 because
            // input is capped there.
            val visibleSlots = maxOf(4, pin.value.length)
            // Five or more digits shrink each box so the row stays near the four-box width: 8
            // digits give 620 / 8 - 12 = 65 (integer division), 5 give 112, and up to 4 keep a
            // fixed 125.
            val boxWidth = if (visibleSlots > 4) 620 / visibleSlots - 12 else 125
            // The hidden field cannot be tapped, so tapping the boxes requests its focus to open
            // the keyboard.
            Row(
                Modifier.clickable { focus.requestFocus() },
                horizontalArrangement = Arrangement.spacedBy(30.px),
                verticalAlignment = Alignment.Top,
            ) {
                // Borders turn red while an error is set.
                repeat(visibleSlots) { index ->
                    Box(
                        Modifier
                            .size(width = boxWidth.px, height = 140.px)
                            .clip(RoundedCornerShape(16.px))
                            .border(3.px, if (error.value == null) Fb.blue else Fb.red, RoundedCornerShape(16.px)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // A filled dot marks each typed digit and never shows the digit itself.
                        if (index < pin.value.length) {
                            Box(Modifier.size(20.px).clip(CircleShape).background(Fb.ink))
                        }
                    }
                }
            }
        }
        // The error line and its spacing appear only while an error is set.
        error.value?.let {
            Spacer(Modifier.height(20.px))
            FbText(it, 30, color = Fb.red, align = TextAlign.Center)
        }
        Spacer(Modifier.height(50.px))
        Row(horizontalArrangement = Arrangement.spacedBy(10.px), verticalAlignment = Alignment.Top) {
            FbButton(tr("Отмена", "Cancel", "Cancelar"), onDismiss, Modifier.weight(1f), red = false, heightPx = 160)
            // OK stays disabled until at least four digits are entered.
            FbButton("OK", check, Modifier.weight(1f), heightPx = 160, enabled = pin.value.length >= 4)
        }
    }
}
