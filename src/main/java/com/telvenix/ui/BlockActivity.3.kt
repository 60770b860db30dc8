package com.telvenix.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvenix.data.Prefs
import com.telvenix.logic.Status
import com.telvenix.logic.TrustedClock
import com.telvenix.logic.formatClock
import com.telvenix.logic.tr
import com.telvenix.remote.TasksState
import com.telvenix.service.Notifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun readTick(tick: MutableIntState): Int { return tick.intValue }
private fun writeTick(tick: MutableIntState, i: Int) { tick.intValue = i }

private fun readAskPin(askPin: MutableState<Boolean>): Boolean { return askPin.value }
private fun writeAskPin(askPin: MutableState<Boolean>, z: Boolean) { askPin.value = z }

private fun readTasks(tasks: State<TasksState>): TasksState { return tasks.value }

private fun readAskApp(askApp: MutableState<Boolean>): Boolean { return askApp.value }
private fun writeAskApp(askApp: MutableState<Boolean>, value: Boolean) { askApp.value = value }

private fun readAppMessage(appMessage: MutableState<String>): String { return appMessage.value }
internal fun writeAppMessage(appMessage: MutableState<String>, s: String) { appMessage.value = s }

private fun dialParent(parentPhone: String?, column: ColumnScope, ctx: Context) {
    // With no parent phone, the dialer opens with an empty number.
    val dial = if (parentPhone != null)
        Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + parentPhone))
    else Intent(Intent.ACTION_DIAL)
    // Without FLAG_ACTIVITY_NEW_TASK, startActivity from a non-Activity context throws.
    // runCatching drops any failure, such as no dialer app, so the block screen stays up.
    runCatching { ctx.startActivity(dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}

private fun confirmAppAccess(scope: CoroutineScope, askApp: MutableState<Boolean>, ctx: Context, pkg: String, appLabel: String, appMessage: MutableState<String>, minutes: Int) {
    // The dialog closes at once. The grant then runs in the coroutine and reports back through
    // appMessage.
    writeAskApp(askApp, false)
    scope.launch { grantAppAccess(ctx, pkg, appLabel, minutes, appMessage) }
}

/** Пин принят: снимаем блокировку из-за вмешательства или ставим паузу на 15 минут. */
private fun clearBlockReason(
    reason: String?, prefs: Prefs, ctx: Context,
    onDone: () -> Unit, askPin: MutableState<Boolean>,
) {
    // Only the "tamper" reason lifts the tamper lock. Any other reason, including null, gets the
    // 15-minute pause instead.
    if (reason == "tamper") {
        prefs.tamperLock = false
        prefs.tamperLockReason = null
    } else {
        // 15 * 60_000 ms is 900,000 ms, so the pause ends 15 minutes after TrustedClock.now().
        // parentPauseUntil gets the same instant.
        prefs.pausedUntil = TrustedClock.now() + 15 * 60_000
        prefs.parentPauseUntil = prefs.pausedUntil
    }
    // Both branches mark settings dirty and refresh the ongoing notification before the PIN dialog
    // closes. onDone runs last, after prefs already hold the new state.
    prefs.settingsDirty = true
    Notifier.updateOngoing(ctx, Status.headline(prefs))
    writeAskPin(askPin, false)
    onDone()
}

/** Диалог запроса минут на открытие одного приложения; решение принимает родитель. */
@Composable
private fun AskAppDialog(label: String, onDismiss: () -> Unit, onAsk: (Int) -> Unit) {
    // The default of 30 minutes is one of the offered options. The chosen value goes to onAsk
    // unchanged.
    var minutes by remember { mutableIntStateOf(30) }
    AppFormDialog(
        onDismiss,
        { AppTextButton({ onAsk(minutes) }) { Text(tr("Попросить", "Ask", "Pedir")) } },
        { AppTextButton(onDismiss) { Text(tr("Отмена", "Cancel", "Cancelar")) } },
        { Text(tr("Попросить открыть " + label, "Ask to open " + label, "Pedir abrir " + label)) },
        {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(tr("На сколько?", "For how long?", "¿Cuánto tiempo?"))
                val options = listOf(
                    15 to tr("15 мин", "15 min", "15 min"), 30 to tr("30 мин", "30 min", "30 min"),
                    60 to tr("1 ч", "1 h", "1 h"),
                )
                ChoiceChips(options, minutes) { minutes = it }
                Text(tr("Мама или папа увидят запрос у себя и решат.",
                    "Your parent sees the request and decides.", "Tu padre o madre verán la petición y decidirán."),
                    fontSize = 13.sp)
            }
        },
    )
}

@Composable
private fun SubText(text: String) {
    Text(
        text, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
    )
}

/** Когда кончается учебное время: время конца уроков по расписанию или «пока телефон в школе». */
private fun schoolUntil(prefs: Prefs): String {
    val sp = prefs.school
    // The end time is shown only when the schedule is on and now falls inside school hours.
    // Otherwise the generic text is used.
    return if (sp.bySchedule && sp.inHours(TrustedClock.localNow())) {
        tr("До ${formatClock(sp.toMin)}", "Until ${formatClock(sp.toMin)}",
            "Hasta las ${formatClock(sp.toMin)}")
    } else {
        tr("Пока телефон в школе", "While the phone is at school", "Mientras el teléfono esté en la escuela")
    }
}
