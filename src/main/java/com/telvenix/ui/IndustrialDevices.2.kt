package com.telvenix.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.PairingCode

private val IndRed = Color(0xFFE5333A)

/**
 * Reads and writes go straight to longValue, so setting leftMs recomposes whatever reads the
 * state.
 */
private var MutableLongState.leftMs:Long
    get()=longValue
    set(v){longValue=v}

/**
 * Replaces the clipboard contents with the bare code text only.
 */
private fun copyPairingCode(clipboard: ClipboardManager,code: PairingCode){val text=AnnotatedString(code.code);clipboard.setText(text)}

@Composable
fun IndRemoveProfileRow(name:String,onClick:()->Unit){
    // Clip comes before clickable so the ripple stays inside the cut shape, and padding comes
    // after it so the padded edge is tappable too.
    Row(
        Modifier.fillMaxWidth().heightIn(min=getIp(130)).clip(IndCut(getIp(18)))
            .border(2.dp,IndRed,IndCut(getIp(18)))
            .clickable(onClick=onClick)
            .padding(horizontal=getIp(26),vertical=getIp(18)),
        verticalAlignment=Alignment.CenterVertically,
        horizontalArrangement=Arrangement.Start
    ){
        Box(Modifier.size(getIp(96)).clip(IndCut(getIp(12))).border(2.5.dp,IndRed,IndCut(getIp(12))),contentAlignment=Alignment.Center){
            IndIcon(R.drawable.ind_ic_trash,54,IndRed)
        }
        Spacer(Modifier.width(getIp(26)))
        // The weight takes all width left between icon and chevron, so long names wrap within two
        // lines instead of pushing the chevron off the row.
        Column(Modifier.weight(1f),verticalArrangement=Arrangement.Top,horizontalAlignment=Alignment.Start){
            IndDisplay(tr("Удалить профиль «$name»","Delete $name's profile","Eliminar el perfil de $name"),38,IndRed,maxLines=2)
            IndText(tr("Отчёты и настройки профиля пропадут с вашего телефона — после подтверждения.","The profile's reports and settings disappear from your phone — after you confirm.","Los informes y ajustes del perfil desaparecerán de tu teléfono, tras confirmar."),24,Ind.ink,maxLines=3,align=TextAlign.Start)
        }
        IndChevron(Ind.ink,28)
    }
}
