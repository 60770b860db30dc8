/*
 * Two Compose PIN-entry UIs share one look: a row of cell images with a filled dot for each
 * entered digit. NightCityPinField is stateless: the caller holds the value, and an invisible text
 * field over the cells feeds system-keyboard input back through onChange. NightCityPinDialog holds
 * its own digits and error text, and edits them only from its on-screen keypad. Continue runs
 * submit, which passes prefs and the digits to Pin.check and either calls onSuccess or shows a
 * localized error. The entry is cleared after every check, and any key press clears the shown
 * error.
 */
package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.telvenix.R
import com.telvenix.data.Pin
import com.telvenix.data.Prefs
import com.telvenix.logic.tr

/**
 * Renders the label, a row of cells and the hidden input, but keeps no state of its own, so the
 * digits shown are exactly the value passed in. The field changes only after the caller applies
 * what onChange reports.
 */
@Composable
fun NightCityPinField(
    value: String,
    label: String,
    isError: Boolean,
    onChange: (String) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The label turns pink while isError is true and uses the muted colour otherwise. It is
        // cut to one line.
        NcText(label, 28, if (isError) Color(0xFFFF6FC4) else Nc.muted, maxLines = 1)
        // The Box stacks the invisible text field on the cells. matchParentSize sizes the field to
        // the cells, so tapping any cell focuses it. Input is reduced to digits and cut to eight
        // before onChange sees it. For example, a pasted "12a34" arrives as "1234".
        Box(modifier = Modifier.padding(top = 12.np).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.np),
                verticalAlignment = Alignment.Top,
            ) {
                // The cell count is the length plus one, clamped to the range 4 to 8, so there is
                // usually one empty cell after the last digit. An empty value gives 4 cells, 5
                // digits give 6, and 8 digits give min(8, 9) = 8.
                repeat(maxOf(4, minOf(8, value.length + 1))) { index ->
                    Box(
                        modifier = Modifier.size(100.np, 100.np),
                        contentAlignment = Alignment.Center,
                    ) {
                        Image(
                            painter = painterResource(R.drawable.nc_30_02_pin_cell),
                            contentDescription = null,
                            modifier = Modifier.matchParentSize(),
                            contentScale = ContentScale.FillBounds,
                        )
                        // A dot is drawn only in cells whose index is below the value's length, so
                        // the digits themselves never appear.
                        if (index < value.length) {
                            Box(
                                modifier = Modifier
                                    .size(22.np)
                                    .background(Nc.text, CircleShape),
                            )
                        }
                    }
                }
            }
            // Invisible field over the cells that receives the keyboard input
            BasicTextField(
                value = value,
                onValueChange = { nextValue ->
                    onChange(nextValue.filter(Char::isDigit).take(8))
                },
                modifier = Modifier
                    .matchParentSize()
                    .alpha(0f),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            )
        }
    }
}

/**
 * Calls onSuccess only when Pin.check returns OK. Cancel, the close icon and a dismiss request
 * from the Dialog all go to onDismiss.
 */
@Composable
fun NightCityPinDialog(
    title: String,
    prefs: Prefs,
    onDismiss: () -> Unit,
    onSuccess: () -> Unit,
) {
    // The digits are held with remember, not rememberSaveable. They are lost whenever the dialog
    // leaves composition, such as on a configuration change.
    var value by remember { mutableStateOf("") }
    // Null means no error row is shown. The keypad sets it back to null on every press.
    var error by remember { mutableStateOf<String?>(null) }

    // Submit is wired only to the Continue button. The when covers the three Pin.Result values,
    // and only WRONG and LOCKED produce an error message.
    fun submit() {
        when (Pin.check(prefs, value)) {
            Pin.Result.OK -> onSuccess()
            Pin.Result.WRONG -> error = tr("Неверный PIN", "Wrong PIN", "PIN incorrecto")
            Pin.Result.LOCKED -> error = tr(
                "Слишком много попыток, подождите 30 секунд",
                "Too many attempts, wait 30 seconds",
                "Demasiados intentos, espera 30 segundos",
            )
        }
        // The entry is wiped after every result, including OK and LOCKED, so each new attempt
        // starts from an empty row.
        value = ""
    }

    // usePlatformDefaultWidth = false lets the dialog span the screen width, and the column's 30
    // padding then sets the side margins.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 30.np),
            verticalArrangement = Arrangement.spacedBy(20.np),
            horizontalAlignment = Alignment.Start,
        ) {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                Image(
                    painter = painterResource(R.drawable.nc_24_01_opaque_pin_dialog),
                    contentDescription = null,
                    modifier = Modifier.matchParentSize(),
                    contentScale = ContentScale.FillBounds,
                )
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 40.np, top = 30.np, end = 40.np, bottom = 36.np),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                        // The fixed "Minutly" text is centred while the close icon sits at the
                        // right end. Both share one Box, so the text stays centred whatever size
                        // the icon has.
                        NcDisplay("Minutly", 40, modifier = Modifier.align(Alignment.Center))
                        Image(
                            painter = painterResource(R.drawable.nc_24_close_dialog),
                            contentDescription = tr("Закрыть", "Close", "Cerrar"),
                            modifier = Modifier
                                .align(Alignment.CenterEnd)
                                .size(60.np)
                                .clickable(onClick = onDismiss),
                        )
                    }
                    // Splitting on spaces always yields at least one element, so words.last()
                    // cannot throw. "Unlock the app" becomes first "Unlock the " and second "app".
                    // A single word "Settings" gives first " " and second "Settings".
                    val words = title.split(' ')
                    NcHeadline(
                        first = words.dropLast(1).joinToString(" ") + " ",
                        second = words.last(),
                        size = 76,
                        modifier = Modifier.padding(top = 26.np),
                    )
                    NcText(
                        text = tr(
                            "Введите PIN-код, чтобы продолжить.",
                            "Enter the PIN to continue.",
                            "Introduce el PIN para continuar.",
                        ),
                        size = 28,
                        color = Nc.text,
                        modifier = Modifier.padding(top = 14.np),
                        maxLines = 2,
                    )
                    Row(
                        modifier = Modifier.padding(top = 30.np),
                        horizontalArrangement = Arrangement.spacedBy(24.np),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Unlike the field, no spare empty cell is added. 0 to 4 digits show 4
                        // cells, and 6 digits show 6. The keypad's cut to eight keeps this at most
                        // 8.
                        repeat(maxOf(4, value.length)) { index ->
                            Box(
                                modifier = Modifier.size(120.np, 115.np),
                                contentAlignment = Alignment.Center,
                            ) {
                                Image(
                                    painter = painterResource(R.drawable.nc_24_02_pin_cell),
                                    contentDescription = null,
                                    modifier = Modifier.matchParentSize(),
                                    contentScale = ContentScale.FillBounds,
                                )
                                if (index < value.length) {
                                    Box(
                                        modifier = Modifier
                                            .size(24.np)
                                            .background(Nc.text, CircleShape),
                                    )
                                }
                            }
                        }
                    }
                    // The warning row is composed only while error is non-null, so clearing error
                    // removes it on the next recomposition.
                    error?.let {
                        Row(
                            modifier = Modifier.padding(top = 18.np),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            NcIcon(R.drawable.nc_ic_warning, 36, Color(0xFFFF6FC4))
                            Spacer(Modifier.width(12.np))
                            NcText(it, 28, Color(0xFFFF6FC4), maxLines = 2)
                        }
                    }
                    Row(
                        modifier = Modifier.padding(top = 30.np),
                        horizontalArrangement = Arrangement.spacedBy(20.np),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Cancel passes null for the third drawable and calls onDismiss directly,
                        // without touching the entered digits.
                        NcPart(
                            R.drawable.nc_24_06_button,
                            R.drawable.nc_24_06_button_pressed,
                            null,
                            Modifier.weight(1f).height(100.np),
                            onClick = onDismiss,
                        ) {
                            NcText(
                                text = tr("Отмена", "Cancel", "Cancelar"),
                                size = 38,
                                color = Nc.text,
                                modifier = Modifier.align(Alignment.Center),
                                maxLines = 1,
                            )
                        }
                        // The condition value.length >= 4 is passed along with the disabled
                        // drawable, tying Continue to entries of four to eight digits. ::submit is
                        // the click handler.
                        NcPart(
                            R.drawable.nc_24_07_button,
                            R.drawable.nc_24_07_button_pressed,
                            R.drawable.nc_24_07_button_disabled,
                            Modifier.weight(1f).height(100.np),
                            value.length >= 4,
                            ::submit,
                        ) {
                            NcText(
                                text = tr("Продолжить", "Continue", "Continuar"),
                                size = 38,
                                color = Nc.text,
                                modifier = Modifier.align(Alignment.Center),
                                maxLines = 1,
                            )
                        }
                    }
                }
            }

            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                Image(
                    painter = painterResource(R.drawable.nc_24_keyboard_backdrop),
                    contentDescription = null,
                    modifier = Modifier.matchParentSize(),
                    contentScale = ContentScale.FillBounds,
                )
                Column(
                    modifier = Modifier.fillMaxWidth().padding(24.np),
                    verticalArrangement = Arrangement.spacedBy(16.np),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Four rows of three keys form a phone-style pad. The empty string in the last
                    // row stands for a blank Spacer of the same weight, which keeps "0" under "8"
                    // and "<" under "9".
                    listOf(
                        listOf("1", "2", "3"),
                        listOf("4", "5", "6"),
                        listOf("7", "8", "9"),
                        listOf("", "0", "<"),
                    ).forEach { keys ->
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(16.np),
                            verticalAlignment = Alignment.Top,
                        ) {
                            keys.forEach { key ->
                                if (key.isEmpty()) {
                                    Spacer(Modifier.weight(1f).height(110.np))
                                } else {
                                    // Each key's click lambda is remembered per key string. It
                                    // still sees the current value and error because the delegated
                                    // vars read their MutableState at click time, not at capture.
                                    NcPart(
                                        R.drawable.nc_24_08_keypad_key,
                                        R.drawable.nc_24_08_keypad_key_pressed,
                                        null,
                                        Modifier.weight(1f).height(110.np),
                                        onClick = remember(key) {
                                            {
                                                // Any key, including backspace, hides a previous
                                                // error as soon as the user starts editing.
                                                error = null
                                                // "<" removes the last digit and does nothing on an
                                                // empty entry. Other keys append and then cut to
                                                // eight, so "12345678" plus "9" stays "12345678".
                                                value = if (key == "<") {
                                                    value.dropLast(1)
                                                } else {
                                                    (value + key).take(8)
                                                }
                                            }
                                        },
                                    ) {
                                        // The backspace key shows the back icon instead of its "<"
                                        // label.
                                        if (key == "<") {
                                            NcIcon(
                                                R.drawable.nc_ic_back,
                                                40,
                                                modifier = Modifier.align(Alignment.Center),
                                            )
                                        } else {
                                            // Digit keys show their own label in the display font
                                            // at size 60.
                                            NcDisplay(key, 60, modifier = Modifier.align(Alignment.Center))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
