/*
 * Provides the building blocks that screens are assembled from. Each styled piece reads
 * LocalAppColors.current.style and either hands its arguments to a style's own composable or draws
 * a default Material look. The value editors (NumField, TimeStepper with its exact-time dialog,
 * PinDialog) keep their own text state and pass on only filtered, parsed or checked results
 * through callbacks. Dialogs go through AppDialog, which marks the confirm and dismiss buttons
 * with LocalDialogRole on the default AlertDialog path.
 */
package com.telvenix.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvenix.data.Pin
import com.telvenix.data.Prefs
import com.telvenix.logic.formatClock
import com.telvenix.logic.tr

/*
 * Common — the shared kit of every screen: sections, rows, steppers, dialogs. Each piece draws the
 * plain look itself and hands over to a style's own kit where that style has one.
 */

/** Приглушённый поясняющий текст. */
@Composable
fun Muted(text: String) {
    Text(text, color = LocalAppColors.current.muted, fontSize = 13.sp, lineHeight = 17.sp)
}

/** Цвет второстепенных подписей вне темы. */
val DimColor = Color(0xFF9B9BA6)

/** Карточка-секция с необязательным заголовком. */
@Composable
fun Section(title: String? = null, content: @Composable ColumnScope.() -> Unit) {
    val c = LocalAppColors.current
    // The style kits take a plain slot; the column keeps the ColumnScope the callers write for.
    val body: @Composable () -> Unit = { Column(verticalArrangement = Arrangement.spacedBy(10.dp), content = content) }
    // WORLD, BOARD, NIGHT and INDUSTRIAL draw their own section around the spaced column. Every
    // other style takes the default branch: a padded card with an optional bold title.
    when (c.style) {
        ThemeStyle.WORLD -> WorldSection(title) { body() }
        ThemeStyle.BOARD -> BoardSection(title) { body() }
        ThemeStyle.NIGHT -> NightCitySection(title) { body() }
        ThemeStyle.INDUSTRIAL -> IndustrialSection(title) { body() }
        else -> Column(
            Modifier.fillMaxWidth().card(c).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            if (title != null) Text(title, color = c.text, fontWeight = FontWeight.ExtraBold, fontSize = 17.sp)
            content()
        }
    }
}

/** Заголовок группы в списке. */
@Composable
fun GroupHeader(text: String) {
    // The header is shown in upper case whatever case the caller passes. The top padding separates
    // it from the group above.
    Text(
        text.uppercase(), color = LocalAppColors.current.muted, fontSize = 12.sp,
        fontWeight = FontWeight.ExtraBold, letterSpacing = 1.sp,
        modifier = Modifier.padding(start = 4.dp, top = 12.dp, bottom = 4.dp),
    )
}

/** Текст + переключатель; нажатие на всю строку переключает. */
@Composable
fun SwitchRow(title: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    val c = LocalAppColors.current
    // The four named styles draw their own rows. In the default row, both a tap anywhere on the
    // row and the Switch itself report the new value, so onChange must accept either source.
    when (c.style) {
        ThemeStyle.WORLD -> WorldSwitchRow(title, checked, onChange)
        ThemeStyle.BOARD -> BoardSwitchRow(title, checked, onChange)
        ThemeStyle.NIGHT -> NightCitySwitchRow(title, checked, onChange)
        ThemeStyle.INDUSTRIAL -> IndustrialSwitchRow(title, checked, onChange)
        else -> Row(
            Modifier.fillMaxWidth().clickable { onChange(!checked) },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(title, Modifier.weight(1f).padding(end = 12.dp), color = c.text)
            Switch(checked, onChange, colors = SwitchDefaults.colors(checkedTrackColor = c.primary))
        }
    }
}

/** Флажок с подписью. */
@Composable
fun AppCheckbox(checked: Boolean, onChange: (Boolean) -> Unit, label: String, accent: Color) {
    // A tap on the row and a tap on the box both call onChange. The box colour comes from accent,
    // not from the theme.
    Row(Modifier.fillMaxWidth().clickable { onChange(!checked) }, verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked, onChange, colors = CheckboxDefaults.colors(checkedColor = accent))
        Text(label, color = LocalAppColors.current.text)
    }
}

/** Числовое поле: принимает только цифры, наружу отдаёт число. */
@Composable
fun NumField(label: String, value: Int, onChange: (Int) -> Unit) {
    // The text is remembered per value, so when onChange makes the caller pass a new value the
    // field is rebuilt from it, and '007' then shows as '7'. Input keeps digits only, at most
    // four, so the largest number passed on is 9999. An empty field calls nothing, and the last
    // reported number stays in place.
    var text by remember(value) { mutableStateOf(value.toString()) }
    AppTextField(
        value = text,
        onValueChange = { v ->
            text = v.filter { it.isDigit() }.take(4)
            text.toIntOrNull()?.let(onChange)
        },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
    )
}

/** Вкладки-сегменты: заголовок и необязательная подпись под ним. */
@Composable
fun SegmentedTabs(
    options: List<Pair<String, String?>>,
    index: Int,
    accent: Color = LocalAppColors.current.primary,
    onIndex: (Int) -> Unit,
) {
    val c = LocalAppColors.current
    // BOARD, NIGHT and INDUSTRIAL are not given accent; only WORLD and the default tabs use it.
    when (c.style) {
        ThemeStyle.WORLD -> WorldSegmented(options, index, accent, onIndex)
        ThemeStyle.BOARD -> BoardSegmented(options, index, onIndex)
        ThemeStyle.NIGHT -> NightCitySegmented(options, index, onIndex)
        ThemeStyle.INDUSTRIAL -> IndustrialSegmented(options, index, onIndex)
        else -> Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(c.surface2).padding(3.dp),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            // The selected segment is filled with accent and uses onPrimary text. An index that
            // matches no option leaves every segment unselected.
            options.forEachIndexed { i, (title, sub) ->
                val on = i == index
                Column(
                    Modifier.weight(1f).clip(RoundedCornerShape(11.dp))
                        .background(if (on) accent else Color.Transparent)
                        .clickable { onIndex(i) }
                        .padding(vertical = 8.dp, horizontal = 6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(title, color = if (on) c.onPrimary else c.text, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                    if (sub != null) Text(sub, color = if (on) c.onPrimary else c.muted, fontSize = 11.sp, textAlign = TextAlign.Center)
                }
            }
        }
    }
}

/** Шаг кнопок «−/+» у времени, в минутах. */
private const val TIME_STEP = 15

/** Время суток (минуты от полуночи): «−/+» по 15 минут по кругу суток и ввод точного времени. */
@Composable
fun TimeStepper(label: String, minutes: Int, onChange: (Int) -> Unit) {
    val c = LocalAppColors.current
    var exact by remember { mutableStateOf(false) }
    // floorMod keeps the result within one day: 0 − 15 → 1425 (23:45), and 1435 + 15 → 10 (00:10).
    val minus = { onChange(Math.floorMod(minutes - TIME_STEP, 1440)) }
    val plus = { onChange(Math.floorMod(minutes + TIME_STEP, 1440)) }
    val value = formatClock(minutes)
    // WORLD gets no exact-time handler, so only the other styles and the default layout can open
    // ExactTimeDialog.
    when (c.style) {
        ThemeStyle.WORLD -> WorldStepper(label, value = value, minus = minus, plus = plus)
        ThemeStyle.BOARD -> BoardStepper(label, value, minus, { exact = true }, plus)
        ThemeStyle.NIGHT -> NightCityStepper(label, value, minus, { exact = true }, plus)
        ThemeStyle.INDUSTRIAL -> IndustrialStepper(label, value, minus, { exact = true }, plus)
        else -> Column {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(label, Modifier.width(64.dp), color = c.muted)
                // In the default layout, tapping the time text and tapping the row below both open
                // the exact-time dialog.
                AppTextButton(minus, content = minusLabel)
                Text(
                    value, Modifier.weight(1f).clickable { exact = true }, color = c.text,
                    fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center,
                )
                AppTextButton(plus, content = plusLabel)
            }
            AppTextButton({ exact = true }, content = setExactTimeRow)
        }
    }
    // The dialog is drawn after the style branch. Confirming closes it and then reports the new
    // minutes.
    if (exact) ExactTimeDialog(minutes, { exact = false }) { exact = false; onChange(it) }
}

/** Ввод точного времени: часы и минуты. */
@Composable
private fun ExactTimeDialog(minutes: Int, onDismiss: () -> Unit, onDone: (Int) -> Unit) {
    // The fields are seeded once from minutes when the dialog enters the composition, and later
    // changes of minutes do not reset them. Examples: 450 → '7' and '30'; 5 → '0' and '05'.
    var h by remember { mutableStateOf((minutes / 60).toString()) }
    var m by remember { mutableStateOf("%02d".format(minutes % 60)) }
    val hh = h.toIntOrNull()?.takeIf { it in 0..23 }
    val mm = m.toIntOrNull()?.takeIf { it in 0..59 }
    // Both fields must parse and fall in range; otherwise the confirm button is disabled and the
    // failing field shows an error. The !! operators run only when ok is true. Example: '7' and
    // '30' → 7 × 60 + 30 = 450.
    val ok = hh != null && mm != null
    AppDialog(
        onDismissRequest = onDismiss,
        confirmButton = { AppTextButton({ if (ok) onDone(hh!! * 60 + mm!!) }, enabled = ok, content = doneLabel) },
        dismissButton = { AppTextButton(onDismiss, content = cancelLabel) },
        title = exactTimeLabel,
        text = {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Each field keeps digits only, at most two, so a value such as 99 can be typed
                // but then fails the range check.
                AppTextField(
                    value = h, onValueChange = { v -> h = v.filter { it.isDigit() }.take(2) },
                    modifier = Modifier.weight(1f), label = hoursLabel, isError = hh == null,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true,
                )
                AppTextField(
                    value = m, onValueChange = { v -> m = v.filter { it.isDigit() }.take(2) },
                    modifier = Modifier.weight(1f), label = minutesLabel, isError = mm == null,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true,
                )
            }
        },
    )
}

/** Варианты-чипы: (значение, подпись); выбран тот, чьё значение равно [selected]. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ChoiceChips(options: List<Pair<Int, String>>, selected: Int, onSelect: (Int) -> Unit) {
    val c = LocalAppColors.current
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // A chip is selected when its value equals selected. Duplicate values all light up, and a
        // selected value that is absent leaves none lit.
        for ((value, label) in options) {
            FilterChip(
                selected = value == selected,
                onClick = { onSelect(value) },
                label = { Text(label) },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = c.primary, selectedLabelColor = c.onPrimary,
                ),
            )
        }
    }
}

/** Иконка режима в цветном кружке. */
@Composable
fun ModeIcon(icon: ImageVector, tint: Color) {
    // The circle uses the tint at 16 % alpha behind the full-tint icon. The icon has no content
    // description.
    Box(Modifier.size(40.dp).clip(CircleShape).background(tint.copy(alpha = 0.16f)), contentAlignment = Alignment.Center) {
        Icon(icon, null, Modifier.size(22.dp), tint = tint)
    }
}

/**
 * Диалог приложения. Кнопкам передаётся их роль ([LocalDialogRole]), чтобы стили рисовали их
 * кнопками во всю ширину; NEON и NIGHT показывают свои диалоги.
 */
@Composable
fun AppDialog(
    onDismissRequest: () -> Unit,
    confirmButton: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    dismissButton: (@Composable () -> Unit)? = null,
    icon: (@Composable () -> Unit)? = null,
    title: (@Composable () -> Unit)? = null,
    text: (@Composable () -> Unit)? = null,
    containerColor: Color = LocalAppColors.current.sheet,
) {
    // NEON and NIGHT receive every slot except containerColor. For other styles, the confirm and
    // dismiss buttons are wrapped in LocalDialogRole providers, so the button composables inside
    // can read which role they have.
    when (LocalAppColors.current.style) {
        ThemeStyle.NEON -> NeonDialog(onDismissRequest, confirmButton, modifier, dismissButton, icon, title, text)
        ThemeStyle.NIGHT -> NightCityDialog(onDismissRequest, confirmButton, modifier, dismissButton, icon, title, text)
        else -> AlertDialog(
            onDismissRequest = onDismissRequest,
            confirmButton = { CompositionLocalProvider(LocalDialogRole provides DialogRole.CONFIRM) { confirmButton() } },
            modifier = modifier,
            dismissButton = dismissButton?.let { d ->
                { CompositionLocalProvider(LocalDialogRole provides DialogRole.DISMISS) { d() } }
            },
            icon = icon,
            title = title,
            text = text,
            containerColor = containerColor,
        )
    }
}

/** Тот же диалог, с текстом в слоте [body]. */
@Composable
fun AppDialog(
    onDismiss: () -> Unit,
    title: (@Composable () -> Unit)?,
    body: @Composable () -> Unit,
    confirmButton: @Composable () -> Unit,
    dismissButton: (@Composable () -> Unit)? = null,
    containerColor: Color = LocalAppColors.current.sheet,
) = AppDialog(
    onDismissRequest = onDismiss, confirmButton = confirmButton, dismissButton = dismissButton,
    title = title, text = body, containerColor = containerColor,
)

/** Диалог с формой: в NEON — лист снизу. */
@Composable
fun AppFormDialog(
    onDismiss: () -> Unit,
    confirmButton: @Composable () -> Unit,
    dismissButton: (@Composable () -> Unit)?,
    title: (@Composable () -> Unit)?,
    text: (@Composable () -> Unit)?,
) {
    // Only NEON swaps the dialog for a bottom sheet. Every other style goes through AppDialog, so
    // NIGHT still gets its own dialog there.
    if (LocalAppColors.current.style == ThemeStyle.NEON) NeonFormSheet(onDismiss, title, text, confirmButton, dismissButton)
    else AppDialog(onDismissRequest = onDismiss, confirmButton = confirmButton, dismissButton = dismissButton, title = title, text = text)
}

/** Лист снизу: иконка и заголовок, кнопка действия и содержимое. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomPanel(
    title: String,
    icon: ImageVector,
    color: Color,
    onDismiss: () -> Unit,
    action: String? = null,
    actionEnabled: Boolean = true,
    onAction: () -> Unit = {},
    content: @Composable () -> Unit,
) {
    val c = LocalAppColors.current
    when (c.style) {
        // None of the three style panels is given color, and NIGHT's panel is not given icon
        // either. The default sheet uses both for its ModeIcon.
        ThemeStyle.BOARD -> BoardBottomPanel(title, icon, onDismiss, action, actionEnabled, onAction, content)
        ThemeStyle.INDUSTRIAL -> IndustrialBottomPanel(title, icon, onDismiss, action, actionEnabled, onAction, content)
        ThemeStyle.NIGHT -> NightCityBottomPanel(title, onDismiss, action, actionEnabled, onAction, content)
        else -> ModalBottomSheet(
            onDismissRequest = onDismiss,
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = c.sheet,
        ) {
            // skipPartiallyExpanded in the sheet state makes the sheet open fully rather than
            // stopping halfway.
            Column(
                Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    ModeIcon(icon, color)
                    Text(
                        title, Modifier.weight(1f).padding(start = 12.dp), color = c.text,
                        fontWeight = FontWeight.ExtraBold, fontSize = 20.sp,
                    )
                    // The action button is shown only when action text is given, and it is
                    // disabled while actionEnabled is false.
                    if (action != null) AppTextButton(onAction, enabled = actionEnabled) { Text(action) }
                }
                // A long content scrolls under the title row, which keeps the action in reach.
                Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) { content() }
            }
        }
    }
}

/** Ввод PIN родителя; верный PIN вызывает [onOk]. BOARD и NIGHT рисуют свои диалоги. */
@Composable
fun PinDialog(title: String, prefs: Prefs, onClose: () -> Unit, onOk: () -> Unit) {
    // BOARD and NIGHT return at once, so the state and the dialog below are never created for
    // them.
    when (LocalAppColors.current.style) {
        ThemeStyle.BOARD -> return BoardPinDialog(title, prefs, onClose, onOk)
        ThemeStyle.NIGHT -> return NightCityPinDialog(title, prefs, onClose, onOk)
        else -> {}
    }
    var pin by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    fun check() {
        // Pin.check decides the outcome from prefs and the typed PIN. OK calls onOk, while WRONG
        // and LOCKED set the message shown under the field.
        when (Pin.check(prefs, pin)) {
            Pin.Result.OK -> onOk()
            Pin.Result.WRONG -> error = tr("Неверный PIN", "Wrong PIN", "PIN incorrecto")
            Pin.Result.LOCKED -> error = tr(
                "Слишком много попыток, подождите 30 секунд",
                "Too many attempts, wait 30 seconds",
                "Demasiados intentos, espera 30 segundos",
            )
        }
        // The typed PIN is cleared after every check, success included, so a retry starts from an
        // empty field.
        pin = ""
    }
    // Confirm is enabled only while the PIN is non-empty. Input keeps digits only, up to eight,
    // and any edit clears the current error.
    AppDialog(
        onDismissRequest = onClose,
        confirmButton = { AppTextButton({ check() }, enabled = pin.isNotEmpty(), content = okLabel) },
        dismissButton = { AppTextButton(onClose, content = cancelLabel2) },
        title = { Text(title) },
        text = {
            AppTextField(
                value = pin,
                onValueChange = { v -> pin = v.filter { it.isDigit() }.take(8); error = null },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("PIN") },
                isError = error != null,
                supportingText = error?.let { e -> { Text(e) } },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                singleLine = true,
            )
        },
    )
}

/** Вид экрана блокировки: цвета фона, иконка и заголовок. */
data class BlockLook(val topColor: Color, val bottomColor: Color, val icon: ImageVector, val title: String, val art: Int? = null)

/** Activity, на которой держится этот контекст, если она есть. */
fun Context.findActivity(): Activity? {
    /**
     * Walks down the baseContext chain of ContextWrappers and returns the first Activity it meets.
     * A Context that is not a wrapper, or a chain that holds no Activity, gives null.
     */
    var ctx: Context? = this
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}
