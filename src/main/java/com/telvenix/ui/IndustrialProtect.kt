/*
 * Draws the protection settings section as one stateless composable: every value arrives as a
 * parameter, and every user action goes back through a callback. The sections are emitted directly
 * with no wrapping container, so the caller's layout stacks them. In order they are: a
 * lock-on-tamper switch, one row per listed permission kind, a hint when any permission is
 * missing, a maximum-protection panel, a protection log card and a Settings warning. The last
 * three appear or change text based on isOwner, local, tamperLock, tamperLog and settingsOpen.
 * indPermIcon supplies the icon for each permission row.
 */
package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telvenix.R
import com.telvenix.logic.Perms
import com.telvenix.logic.tr

/**
 * Chip fills the block behind the parenting advice text in the log card, and Amber fills each log
 * row and the Settings tip row.
 */
private val Chip = Color(0xFFE2E1DB)
private val Amber = Color(0xFFFBE7A8)

/**
 * When perms is null, no permission rows and no grant hint are drawn, because both paths use safe
 * calls. Clicks never change state here: the caller must apply the new values and recompose.
 */
@Composable
fun IndustrialProtect(
    lockOnTamper: Boolean, onLockOnTamper: (Boolean) -> Unit,
    perms: List<Perms.Item>?, local: Boolean, isOwner: Boolean,
    tamperLock: Boolean, tamperLog: List<String>, settingsOpen: Boolean,
    onRelease: () -> Unit, onClearLog: () -> Unit,
) {
    // lock-on-tamper toggle
    Row(
        Modifier.fillMaxWidth().clickable { onLockOnTamper(!lockOnTamper) }
            .semantics { role = Role.Switch; toggleableState = ToggleableState(lockOnTamper) }
            .padding(vertical = 8.ip),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The whole row is the click target, and its semantics expose it as a switch carrying
        // lockOnTamper's state, so assistive tools read one control rather than separate text and
        // toggle.
        IndIcon(R.drawable.ind_ic_lock, 70, Ind.ink)
        Spacer(Modifier.width(32.ip))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.ip)) {
            IndText(tr("Закрывать телефон, если выключили защиту", "Lock the phone if protection is turned off", "Bloquear el teléfono si se desactiva la protección"), 32, Ind.ink, weight = FontWeight.Medium)
            // This is only a description for the user. Nothing in this function decides which
            // events cause a lock.
            IndText(tr("Только при явных действиях: выключили VPN или права администратора. Вернули как было — телефон откроется сам. Сбившееся время и сброс разрешений MIUI телефон не закрывают — только сообщение.", "Only for clear actions: the VPN or device admin was turned off. Once put back, the phone unlocks itself. A jumped clock or permissions MIUI resets don't lock the phone — you just get a message.", "Solo con acciones claras: se desactivó la VPN o el administrador. Si se deja como estaba, se desbloquea solo. La hora cambiada o permisos que MIUI quita no bloquean: solo un aviso."), 25, Ind.muted)
        }
        Spacer(Modifier.width(18.ip))
        // The toggle only shows lockOnTamper. Tapping anywhere in the row calls onLockOnTamper
        // with the inverted value, and the toggle moves only when the caller passes that value
        // back.
        IndToggle(lockOnTamper)
    }

    // permission rows
    val info = perms?.filter { it.kind in setOf(
        Perms.Kind.USAGE, Perms.Kind.OVERLAY, Perms.Kind.MIUI_BACKGROUND,
        Perms.Kind.MIUI_AUTOSTART, Perms.Kind.ADMIN, Perms.Kind.VPN) }
    // Only six kinds survive the filter, so NOTIFICATIONS, BATTERY and LOCATION items get no row
    // even though indPermIcon maps them. Rows keep the order of perms. Each row is drawn after a
    // thin divider, so a divider sits above the first row but none below the last.
    info?.forEach { p ->
        Box(Modifier.fillMaxWidth().height(1.5f.dp).background(Ind.ink.copy(0.25f)))
        Row(Modifier.fillMaxWidth().heightIn(min = 96.ip), verticalAlignment = Alignment.CenterVertically) {
            IndIcon(indPermIcon(p.kind), 60, Ind.ink)
            Spacer(Modifier.width(36.ip))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.ip)) {
                IndText(p.title, 30, Ind.ink, weight = FontWeight.Medium, maxLines = 2)
                // A granted item shows its hint alone, and a missing one gets the "Not granted."
                // prefix. The danger colour needs both !granted and required, so a missing
                // optional permission stays muted.
                IndText(if (p.granted) p.hint else tr("Не выдано. ", "Not granted. ", "No concedido. ") + p.hint, 25, if (!p.granted && p.required) Ind.danger else Ind.muted, maxLines = 3)
            }
            Spacer(Modifier.width(16.ip))
            // status glyph: lime tick / empty box
            Box(Modifier.size(64.ip).clip(IndCut(8.ip)).background(if (p.granted) Ind.panel else Color.Transparent).border(2.dp, Ind.ink, IndCut(8.ip)), contentAlignment = Alignment.Center) {
                // A granted item shows a tick on the panel fill. A missing one leaves the outlined
                // box empty and transparent.
                if (p.granted) IndIcon(R.drawable.ind_ic_check, 44, Ind.lime)
            }
        }
    }
    // This tests the full perms list, not the filtered rows. A missing NOTIFICATIONS, BATTERY or
    // LOCATION item therefore still shows the hint although it has no row. A null perms makes the
    // comparison false, so no hint is shown.
    if (perms?.any { !it.granted } == true)
        IndustrialNote(tr("Выдать разрешения: Настройки → Разрешения.", "To grant permissions: Settings → Permissions.", "Para conceder permisos: Ajustes → Permisos."))

    // maximum protection status
    Row(Modifier.fillMaxWidth().clip(IndCut(22.ip)).background(Ind.panel).padding(horizontal = 30.ip, vertical = 30.ip), verticalAlignment = Alignment.CenterVertically) {
        // The lock turns lime only when isOwner is true.
        IndIcon(R.drawable.ind_ic_lock, 90, if (isOwner) Ind.lime else Ind.onPanel)
        Spacer(Modifier.width(30.ip))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.ip)) {
            // The " — on" suffix is added only for isOwner. The body text below checks isOwner
            // first and uses local only to choose between the two "off" messages.
            IndDisplay(tr("Максимальная защита", "Maximum protection", "Protección máxima") + if (isOwner) tr(" — включена", " — on", " — activada") else "", 40, Ind.onPanel, maxLines = 2)
            IndText(
                if (isOwner) tr("Ребёнок не может удалить или остановить приложение, отключить VPN, перевести часы и сбросить телефон.", "Your child can't uninstall or stop the app, turn off the VPN, change the clock or reset the phone.", "Tu hijo no puede desinstalar ni detener la app, desactivar la VPN, cambiar la hora ni restablecer el teléfono.")
                else if (local) tr("Выключена. Включается один раз с компьютера — инструкция в README, раздел «Максимальная защита».", "Off. It's turned on once from a computer — see the README, “Maximum protection” section.", "Desactivada. Se activa una vez desde un ordenador: instrucciones en el README, sección «Protección máxima».")
                else tr("Включается один раз с компьютера на телефоне ребёнка.", "It's turned on once from a computer on your child's phone.", "Se activa una vez desde un ordenador en el teléfono de tu hijo."),
                26, Ind.panelMuted)
            // The release button exists only while isOwner is true. It just calls onRelease, and
            // the panel stays "on" until the caller passes isOwner = false.
            if (isOwner) Box(Modifier.padding(top = 8.ip).clip(IndCut(10.ip)).border(1.5f.dp, Ind.onPanel, IndCut(10.ip)).clickable(onClick = onRelease).padding(horizontal = 24.ip, vertical = 14.ip)) { IndText(tr("Снять максимальную защиту", "Turn off maximum protection", "Quitar la protección máxima"), 28, Ind.onPanel, weight = FontWeight.Medium, maxLines = 1) }
        }
    }

    // The card appears if either condition holds. With tamperLock true and an empty log, it shows
    // the heading, the red warning, the advice and the button, but no entries.
    if (tamperLock || tamperLog.isNotEmpty()) {
        Column(Modifier.fillMaxWidth().clip(IndCut(18.ip)).border(1.5f.dp, Ind.ink.copy(0.3f), IndCut(18.ip)).padding(14.ip), verticalArrangement = Arrangement.spacedBy(10.ip)) {
            Row(Modifier.padding(horizontal = 14.ip, vertical = 8.ip), verticalAlignment = Alignment.CenterVertically) {
                IndIcon(R.drawable.ind_ic_document, 48, Ind.ink)
                Spacer(Modifier.width(24.ip))
                IndDisplay(tr("Журнал защиты", "Protection log", "Registro de protección"), 38, Ind.ink, maxLines = 1)
            }
            if (tamperLock) IndText(tr("Телефон ждёт вас: защиту выключили. Вернут как было — откроется сам.", "The phone is waiting for you: protection was turned off. Once it's put back, it unlocks itself.", "El teléfono te espera: se desactivó la protección. Si se deja como estaba, se desbloquea solo."), 28, Ind.danger, Modifier.padding(horizontal = 14.ip), FontWeight.Bold)
            // asReversed() gives a reversed view without copying, and take(10) keeps its first ten
            // items. With 15 entries, entries 15 down to 6 are shown, the last entry first.
            tamperLog.asReversed().take(10).forEach { line ->
                Row(Modifier.fillMaxWidth().clip(IndCut(10.ip)).background(Amber).padding(horizontal = 22.ip, vertical = 16.ip), verticalAlignment = Alignment.CenterVertically) {
                    IndIcon(R.drawable.ind_ic_warning, 50, Ind.ink)
                    Spacer(Modifier.width(22.ip))
                    IndText(line, 27, Ind.ink, Modifier.weight(1f))
                }
            }
            // The advice text is always shown inside the card, with or without log entries.
            IndText(tr("Поговорите спокойно. Часто это любопытство или случайность. Спросите, что случилось, без допроса. Если ребёнок сам рассказал — похвалите за честность.", "Talk calmly. It's often curiosity or an accident. Ask what happened without interrogating. If your child told you themselves, praise the honesty.", "Habla con calma. A menudo es curiosidad o un accidente. Pregunta qué pasó sin interrogar. Si te lo contó, elogia su sinceridad."), 26, Ind.ink,
                Modifier.fillMaxWidth().clip(IndCut(10.ip)).background(Chip).padding(horizontal = 22.ip, vertical = 16.ip))
            // Both labels call the same onClearLog. Only the label changes with tamperLock, and
            // the caller decides whether the lock is released.
            Box(Modifier.fillMaxWidth().heightIn(min = 88.ip).clip(IndCut(12.ip)).border(1.5f.dp, Ind.ink.copy(0.45f), IndCut(12.ip)).clickable(onClick = onClearLog), contentAlignment = Alignment.Center) {
                IndDisplay(if (tamperLock) tr("Разблокировать и очистить", "Unlock and clear", "Desbloquear y borrar") else tr("Очистить журнал", "Clear log", "Borrar registro"), 36, Ind.ink, maxLines = 1)
            }
        }
    }

    // The tip row depends only on settingsOpen and is independent of the log card and the
    // permission list.
    if (settingsOpen) Row(Modifier.fillMaxWidth().clip(IndCut(14.ip)).background(Amber).padding(horizontal = 26.ip, vertical = 20.ip), verticalAlignment = Alignment.CenterVertically) {
        IndIcon(R.drawable.ind_ic_warning, 52, Ind.ink)
        Spacer(Modifier.width(22.ip))
        IndText(tr("Совет: закройте приложение «Настройки» — иначе через них можно отключить защиту.", "Tip: block the Settings app — otherwise it can be used to turn off protection.", "Consejo: bloquea la app Ajustes; si no, se puede usar para desactivar la protección."), 28, Ind.ink, Modifier.weight(1f), FontWeight.Medium)
    }
}

/**
 * A when expression without else must cover every Perms.Kind, so adding a kind stops compilation
 * until it is mapped here. The two vendor background and autostart kinds share the gear icon.
 */
fun indPermIcon(kind: Perms.Kind): Int = when (kind) {
    Perms.Kind.USAGE -> R.drawable.ind_ic_stats
    Perms.Kind.OVERLAY -> R.drawable.ind_ic_layers
    Perms.Kind.MIUI_BACKGROUND, Perms.Kind.MIUI_AUTOSTART -> R.drawable.ind_ic_gear
    Perms.Kind.ADMIN -> R.drawable.ind_ic_shield_keyhole
    Perms.Kind.VPN -> R.drawable.ind_ic_vpn_nodes
    Perms.Kind.NOTIFICATIONS -> R.drawable.ind_ic_bell
    Perms.Kind.BATTERY -> R.drawable.ind_ic_battery
    Perms.Kind.LOCATION -> R.drawable.ind_ic_location_target
}
