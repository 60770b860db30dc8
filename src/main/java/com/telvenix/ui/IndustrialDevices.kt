/*
 * Compose UI that draws a child's device card and a profile-removal row. The card takes its state
 * from the ChildDevice and ChildState values passed in: it decides from their timestamps whether
 * the device is online and whether the battery level is fresh enough to show, then builds a
 * numbered side strip, a portrait, a status block and a red disconnect button. Neither composable
 * changes data itself; disconnecting and removal happen only through the callbacks the caller
 * passes in. A private long-state property alias and a clipboard helper for pairing codes sit
 * alongside.
 */
package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp
import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.ChildDevice
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyRepository
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import com.telvenix.remote.PairingCode

private val IndRed = Color(0xFFE5333A)

@Composable
fun IndDeviceCard(
    repo: FamilyRepository,
    child: ChildState,
    d: ChildDevice,
    number: Int,
    newest: Boolean,
    onDisconnect: () -> Unit
) {
    // The device counts as online if it was seen within the last 5 minutes.
    val online = System.currentTimeMillis() - d.lastSeen < 300_000L
    // Battery is shown only for the newest device and only with a report younger than 2 hours.
    val battery = child.battery.takeIf {
        // All three checks must pass, or the block is null and the battery column below is not
        // drawn. For example, a level of 101, a non-newest device, or a report 3 hours old
        // (10,800,000 ms, which is over 7,200,000) each hide it.
        newest && it in 0..100 && System.currentTimeMillis() - child.reportAt < 7_200_000L
    }
    Row(
        Modifier.fillMaxWidth().height(IntrinsicSize.Min).clip(IndCut(26.ip)).background(Ind.panel)
    ) {
        Column(
            Modifier.width(44.ip).fillMaxHeight().background(Ind.lime).padding(top = 16.ip),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The number is zero-padded to two digits, so 7 shows as "07", while 123 stays "123".
            // Both strip labels have their semantics cleared, so screen readers skip them.
            IndDisplay(String.format("%02d", number), 40, Ind.ink, Modifier.clearAndSetSemantics {}, 1)
            IndDisplay("///", 24, Ind.ink, Modifier.clearAndSetSemantics {}, 1)
        }
        IndPortrait(
            repo,
            child,
            Modifier.padding(start = 10.ip, top = 14.ip, bottom = 14.ip).width(230.ip).fillMaxHeight()
        )
        Column(
            Modifier.weight(1f).padding(start = 26.ip, end = 22.ip, top = 18.ip, bottom = 20.ip)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IndDisplay(child.name, 58, Ind.onPanel, Modifier.weight(1f), 1)
                Spacer(Modifier.width(18.ip))
                // The dot uses the same `online` flag as the status text, so the color and the
                // wording always agree.
                Box(Modifier.size(24.ip).background(if (online) Ind.lime else Ind.offline, CircleShape))
            }
            Row {
                IndText(d.model, 28, Ind.onPanel, Modifier.weight(1f), maxLines = 2)
                IndText(" · ", 28, Ind.onPanel)
                // When offline, this shows the elapsed time from lastSeen in the muted color
                // instead of a fixed word.
                IndText(
                    if (online) tr("В сети", "Online", "En línea") else ago(d.lastSeen),
                    28,
                    if (online) Ind.lime else Ind.panelMuted,
                    maxLines = 1
                )
            }
            IndRule(Modifier.padding(vertical = 14.ip))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // When battery is null, the clock column (weight 1.4) is the only weighted child
                // and takes all the remaining width. Otherwise it shares the width with the
                // battery column at 1.4 to 1.
                if (battery != null) {
                    // A level of 20 or below turns the icon yellow, and 21 or above turns it lime.
                    IndIcon(R.drawable.ind_ic_battery, 54, if (battery > 20) Ind.lime else Ind.yellow)
                    Spacer(Modifier.width(14.ip))
                    Column(Modifier.weight(1f)) {
                        IndText(tr("Заряд", "Battery", "Batería"), 24, Ind.onPanel, maxLines = 1)
                        IndDisplay("$battery%", 34, Ind.onPanel, maxLines = 1)
                    }
                }
                IndIcon(R.drawable.ind_ic_clock_bold, 54, Ind.onPanel)
                Spacer(Modifier.width(14.ip))
                Column(Modifier.weight(1.4f)) {
                    IndText(tr("Последний отчёт", "Last report", "Último informe"), 24, Ind.onPanel, maxLines = 1)
                    IndDisplay(
                        if (online) tr("только что", "just now", "ahora mismo") else ago(d.lastSeen),
                        34,
                        Ind.onPanel,
                        maxLines = 2
                    )
                }
            }
            // The row is clipped before the border and the click handler, so the touch ripple
            // stays inside the cut shape. The whole row, at least 80 tall, calls onDisconnect.
            Row(
                Modifier.padding(top = 16.ip).fillMaxWidth().heightIn(min = 80.ip).clip(IndCut(12.ip))
                    .border(2.dp, IndRed, IndCut(12.ip)).clickable(onClick = onDisconnect),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IndIcon(R.drawable.ind_ic_power, 44, IndRed)
                Spacer(Modifier.width(20.ip))
                IndDisplay(tr("Отключить телефон", "Disconnect phone", "Desconectar"), 36, IndRed, maxLines = 1)
            }
        }
    }
}


/**
 * The getter and setter read and write the state's longValue directly, so writes through leftMs
 * notify Compose readers like any other state write.
 */
private var MutableLongState.leftMs:Long
    get()=longValue
    set(v){longValue=v}

/**
 * This wraps the pairing code's text in an AnnotatedString and replaces the clipboard content with
 * it.
 */
private fun copyPairingCode(clipboard: ClipboardManager,code: PairingCode){val text=AnnotatedString(code.code);clipboard.setText(text)}

@Composable
fun IndRemoveProfileRow(name:String,onClick:()->Unit){
    Row(
        Modifier.fillMaxWidth().heightIn(min=130.ip).clip(IndCut(18.ip))
            .border(2.dp,IndRed,IndCut(18.ip))
            .clickable(onClick=onClick)
            .padding(horizontal=26.ip,vertical=18.ip),
        verticalAlignment=Alignment.CenterVertically,
        horizontalArrangement=Arrangement.Start
    ){
        Box(Modifier.size(96.ip).clip(IndCut(12.ip)).border(2.5.dp,IndRed,IndCut(12.ip)),contentAlignment=Alignment.Center){
            IndIcon(R.drawable.ind_ic_trash,54,IndRed)
        }
        Spacer(Modifier.width(26.ip))
        Column(Modifier.weight(1f),verticalArrangement=Arrangement.Top,horizontalAlignment=Alignment.Start){
            // The profile name is inserted into each of the three texts, and up to two lines are
            // allowed for long names.
            IndDisplay(tr("Удалить профиль «$name»","Delete $name's profile","Eliminar el perfil de $name"),38,IndRed,maxLines=2)
            IndText(tr("Отчёты и настройки профиля пропадут с вашего телефона — после подтверждения.","The profile's reports and settings disappear from your phone — after you confirm.","Los informes y ajustes del perfil desaparecerán de tu teléfono, tras confirmar."),24,Ind.ink,maxLines=3,align=TextAlign.Start)
        }
        // The chevron sits after the weighted text column, so it stays pinned to the right edge
        // whatever the text length.
        IndChevron(Ind.ink,28)
    }
}
