/*
 * Renders a composable panel that walks a parent through linking a child's phone. With no code it
 * offers a button to request one. With a live code it shows the code's characters, a copy button,
 * a countdown and a refresh button. Once the child's device list grows, it switches to a
 * confirmation. The caller owns the code, the error text and the onNewCode callback, and the panel
 * only derives local state from them. Two values are remembered per code: the device count when
 * the code appeared, which decides pairing, and the remaining milliseconds, which a coroutine
 * keyed on the same code refreshes every second.
 */
package com.telvenix.ui

import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.ChildState
import com.telvenix.remote.DemoFamily
import com.telvenix.remote.FamilyRepository
import com.telvenix.remote.PairingCode
import kotlinx.coroutines.delay

/**
 * Red used for the request error text in the no-code state.
 */
private val IndRed = Color(0xFFE5333A)

/** Карточка, которая сама шагает по процессу: код → подключение телефона. */
@Composable
fun IndPairingPanel(
    repo: FamilyRepository,
    child: ChildState,
    code: PairingCode?,
    number: Int,
    error: String?,
    onNewCode: () -> Unit
) {
    // Код правдив, пока не появился новый прибор — тогда процесс «Добавить
    // телефон» завершён, и панель переходит в режим управления.
    val devicesAtStart = remember(code) { child.devices.size }
    // devicesAtStart is re-captured whenever the code object changes, so pairing means the list
    // grew after this particular code appeared. For example, with 1 device when a code is shown, a
    // second device turns paired true. A null code always gives false. Pairing is judged by count
    // alone, so removing one device and adding another leaves it false.
    val paired = code != null && child.devices.size > devicesAtStart

    // Обратный отсчёт: раз в секунду пересчитываем остаток до истечения кода.
    var leftMs by remember(code) {
        // A new code resets the remaining time through the remember key. With no code the value is
        // negative, which the UI treats as expired, though that branch never reads it.
        mutableLongStateOf((code?.expiresAt ?: 0L) - System.currentTimeMillis())
    }
    // Keying on code cancels the old loop and starts a new one each time a fresh code arrives. The
    // loop ends once leftMs reaches zero or below, so the expired text then stays put without
    // further ticks.
    LaunchedEffect(code) {
        while (code != null && leftMs > 0) {
            delay(1000)
            // The remaining time is recomputed from the wall clock instead of subtracting 1000, so
            // delays that run long do not add up into drift.
            leftMs = code.expiresAt - System.currentTimeMillis()
        }
    }

    // The clipboard is read here in composition because a composition local cannot be read inside
    // the non-composable click lambda below.
    val clipboard = LocalClipboardManager.current
    // The intrinsic minimum height lets the lime strip's fillMaxHeight stretch to the content
    // column's height instead of the whole screen.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .clip(IndCut(26.ip))
            .background(Ind.panel),
        verticalAlignment = Alignment.Top
    ) {
        // Флажок процесса: всегда одна и та же полоса — номер шага и «///».
        Column(
            modifier = Modifier
                .width(44.ip)
                .fillMaxHeight()
                .background(Ind.lime)
                .padding(top = 16.ip),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // The step number is zero-padded to two digits, so 3 becomes "03" while 12 stays "12".
            // Both strip labels are hidden from accessibility as decoration.
            IndDisplay(
                "%02d".format(number),
                sizePx = 40,
                color = Ind.ink,
                modifier = Modifier.clearAndSetSemantics {},
                maxLines = 1,
                align = TextAlign.Center
            )
            IndDisplay(
                "///", sizePx = 24, color = Ind.ink,
                modifier = Modifier.clearAndSetSemantics {},
                maxLines = 1, align = TextAlign.Center
            )
        }
        // weight(1f) gives this column all the width left after the 44-unit strip.
        Column(
            modifier = Modifier.weight(1f)
                .padding(horizontal = 24.ip, vertical = 20.ip),
            verticalArrangement = Arrangement.spacedBy(16.ip)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IndIcon(R.drawable.ind_ic_phone, 60, Ind.onPanel)
                Spacer(Modifier.width(20.ip))
                // The heading says "connect" when the child has no devices yet and "add" when at
                // least one exists.
                IndDisplay(
                    text = if (child.devices.isEmpty()) tr("Подключить телефон", "Connect the phone", "Conectar el teléfono")
                    else tr("Добавить телефон", "Add a phone", "Añadir teléfono"),
                    sizePx = 50, color = Ind.onPanel,
                    modifier = Modifier.weight(1f), maxLines = 2
                )
            }
            // Exactly one of three states shows: paired, no code requested, or a code on display.
            if (paired) {
                // Процесс закрыт — панель показывает, какой телефон подключён.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IndIcon(R.drawable.ind_ic_check_disc, 64, Ind.lime)
                    Spacer(Modifier.width(20.ip))
                    // last() cannot throw here, because paired requires the device count to exceed
                    // a non-negative starting count. The panel names whichever device is last in
                    // the list.
                    IndText(
                        tr("${child.devices.last().model} подключён. Настройки можно менять отсюда.",
                            "${child.devices.last().model} is connected. You can change settings from here.",
                            "${child.devices.last().model} está conectado. Puedes cambiar los ajustes desde aquí."),
                        30, Ind.onPanel, Modifier.weight(1f)
                    )
                }
            } else if (code == null) {
                IndText(
                    tr("Код для подключения действует 10 минут.", "The connection code is valid for 10 minutes.", "El código de conexión vale 10 minutos."),
                    28, Ind.panelMuted
                )
                // The whole row is the tap target. It delegates to onNewCode, and the caller
                // supplies any resulting code or error.
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .heightIn(min = 90.ip)
                        .clip(IndCut(14.ip))
                        .background(Ind.lime)
                        .clickable(onClick = onNewCode),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    IndDisplay(
                        tr("Показать код", "Show the code", "Mostrar el código"),
                        40, Ind.ink, maxLines = 1
                    )
                }
                // An error appears only in the no-code state, so it is hidden once a code arrives.
                if (error != null) {
                    IndText(error, 28, IndRed)
                }
            } else {
                IndText(tr("Код для подключения", "Connection code", "Código de conexión"), 28, Ind.onPanel)
                // Цифры — отдельными клетками; справа — кнопка копирования в буфер.
                Row(horizontalArrangement = Arrangement.spacedBy(8.ip),
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth()
                        .semantics { contentDescription = code.code.toList().joinToString(" ") }
                ) {
                    // Each character gets an equal-width cell. Indices 0 to 2 are lime and the
                    // rest ivory, so a six-character code splits 3 and 3.
                    code.code.forEachIndexed { i, ch ->
                        Box(
                            modifier = Modifier.weight(1f)
                                .aspectRatio(0.85f)
                                .clip(IndCut(8.ip))
                                .background(if (i < 3) Ind.lime else Ind.ivory)
                                .clearAndSetSemantics {},
                            contentAlignment = Alignment.Center
                        ) {
                            IndDisplay(ch.toString(), sizePx = 60, color = Ind.ink, maxLines = 1)
                        }
                    }
                    // The copy button puts the full code string on the clipboard and carries its
                    // own spoken label, separate from the digits row's description.
                    Box(
                        modifier = Modifier.size(84.ip)
                            .clip(IndCut(10.ip))
                            .border(1.5.dp, Ind.panelMuted, IndCut(10.ip))
                            .clickable { clipboard.setText(AnnotatedString(code.code)) }
                            .semantics {
                                contentDescription =
                                    tr("Скопировать код", "Copy the code", "Copiar el código")
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        IndIcon(R.drawable.ind_ic_copy, 44, Ind.onPanel)
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IndIcon(
                        R.drawable.ind_ic_clock_bold, 40,
                        if (leftMs > 0) Ind.onPanel else Ind.yellow
                    )
                    Spacer(Modifier.width(14.ip))
                    // Minutes come from integer division and seconds from the remainder. For
                    // example, 125000 ms gives 125000 / 60000 = 2 and 125 % 60 = 5, shown as
                    // "2:05". At zero or below, the icon and text switch to yellow and the expired
                    // message.
                    IndText(
                        if (leftMs > 0) tr("Действует ещё %d:%02d", "Valid for %d:%02d", "Válido durante %d:%02d")
                            .format(leftMs / 60_000, leftMs / 1000 % 60)
                        else tr("Код истёк", "The code expired", "El código caducó"),
                        28, if (leftMs > 0) Ind.onPanel else Ind.yellow,
                        Modifier.weight(1f), maxLines = 1
                    )
                    // The refresh button stays active after expiry and calls the same onNewCode as
                    // the initial request button.
                    Row(
                        Modifier.heightIn(min = 72.ip).clip(IndCut(10.ip))
                            .background(Color(0xFFE2E1DB))
                            .clickable(onClick = onNewCode).padding(horizontal = 20.ip),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        IndIcon(R.drawable.ind_ic_refresh, 38, Ind.ink)
                        Spacer(Modifier.width(12.ip))
                        IndDisplay(tr("Обновить код", "New code", "Nuevo código"), sizePx = 30, color = Ind.ink, maxLines = 1)
                    }
                }
            }
        }
    }

    // The instructions and demo button show only while a code is on screen and no new device has
    // appeared.
    if (code != null && !paired) {
        // Три шага подключения — ячейки в одну строку.
        val steps = listOf(
            tr("Установите приложение", "Install the app", "Instala la app") to
                tr("Откройте Minutly на телефоне ребёнка", "Open Minutly on the child's phone", "Abre Minutly en el teléfono del hijo"),
            tr("PIN и разрешения", "PIN and permissions", "PIN y permisos") to
                tr("Выберите «Это телефон ребёнка», задайте PIN", "Choose “This is my child's phone”, set a PIN", "Elige «Es el teléfono de mi hijo», crea un PIN"),
            tr("Введите код", "Enter the code", "Introduce el código") to
                tr("Настройки → «Подключить к телефону родителя»", "Settings → “Connect to parent's phone”", "Ajustes → «Conectar al teléfono de los padres»")
        )
        // The intrinsic minimum height lets each divider's fillMaxHeight span the tallest step
        // column.
        Row(
            modifier = Modifier.fillMaxWidth()
                .height(IntrinsicSize.Min)
                .clip(IndCut(18.ip))
                .border(1.5.dp, Ind.ink.copy(alpha = 0.35f), IndCut(18.ip))
                .padding(vertical = 18.ip),
            verticalAlignment = Alignment.Top
        ) {
            // A divider goes before every step except the first, so the three steps get two
            // dividers. Step numbers in the circles are 1-based from the list index.
            steps.forEachIndexed { i, (title, text) ->
                if (i > 0) Box(Modifier.width(1.dp).fillMaxHeight()
                    .background(Ind.ink.copy(alpha = 0.2f)))
                Column(
                    Modifier.weight(1f).padding(horizontal = 14.ip),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top
                ) {
                    // Номер шага — в кружке.
                    Box(
                        Modifier.size(52.ip).background(Ind.lime, CircleShape),
                        contentAlignment = Alignment.Center
                    ) { IndDisplay("${i + 1}", sizePx = 32, color = Ind.ink, maxLines = 1, align = TextAlign.Center) }
                    Spacer(Modifier.height(10.ip))
                    IndDisplay(title, sizePx = 28, color = Ind.ink, maxLines = 3)
                    IndText(text, 22, Ind.muted, maxLines = 5)
                }
            }
        }
        // Демо: имитируем ввод кода на телефоне ребёнка.
        if (repo is DemoFamily) {
            // This button exists only for the demo repository and passes it the code currently
            // shown.
            IndWideButton(
                R.drawable.ind_ic_demo_grid,
                tr("Демо: как будто ребёнок ввёл код", "Demo: pretend the child entered the code", "Demo: como si el hijo hubiera introducido el código"),
                primary = true
            ) { DemoFamily.simulatePairing(code) }
        }
    }
}
