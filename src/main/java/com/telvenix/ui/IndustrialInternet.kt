/*
 * Builds the internet-control section of a parent settings screen in Jetpack Compose: two
 * full-width toggle rows, a bordered panel explaining local VPN blocking with its permission
 * status, and a row leading to always-available apps. The composables hold no state of their own.
 * Every value arrives as a parameter and every change leaves through a callback, so a switch only
 * looks flipped once the caller passes the new value back in. IndBigSwitch draws each toggle row
 * and IndInfoCard each bordered notice in the panel. Each label is passed to tr with Russian,
 * English and Spanish variants.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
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
import com.telvenix.logic.tr

/**
 * vpnGranted is nullable so the caller can ask for no status card at all. A null onAlwaysApps
 * makes the last row inert and hides its chevron.
 */
@Composable
fun IndustrialInternet(
    internetOff: Boolean, cutWhenRestricted: Boolean, vpnGranted: Boolean?,
    onInternetOff: (Boolean) -> Unit, onCutWhenRestricted: (Boolean) -> Unit,
    onAlwaysApps: (() -> Unit)?,
) {
    IndBigSwitch(
        R.drawable.ind_ic_wifi,
        tr("Отключить интернет сейчас", "Turn off internet now", "Cortar internet ahora"),
        tr("Интернет сразу отключится на телефоне ребёнка.",
            "Internet goes off on your child's phone right away.",
            "Internet se corta enseguida en el teléfono de tu hijo."),
        internetOff, onInternetOff
    )
    // Thin divider between the two switches, drawn as a 1.5dp box filled with ink at 30% alpha.
    Box(Modifier.fillMaxWidth().height(1.5f.dp).background(Ind.ink.copy(0.30f)))
    IndBigSwitch(
        R.drawable.ind_ic_clock_bold,
        tr("Отключать, когда время вышло", "Turn off when time is up",
            "Cortar cuando se acabe el tiempo"),
        tr("Вне разрешённых часов и после дневного лимита интернет отключается сам.",
            "Outside allowed hours and after the daily limit, internet goes off by itself.",
            "Fuera del horario y tras el límite diario, internet se corta solo."),
        cutWhenRestricted, onCutWhenRestricted
    )
    // Clip and border use the same IndCut(20.ip) shape, so the header's panel background stays
    // inside the bordered corners instead of bleeding past them.
    Column(
        Modifier.fillMaxWidth().clip(IndCut(20.ip))
            .border(1.5f.dp, Ind.ink.copy(0.45f), IndCut(20.ip))
    ) {
        Row(
            Modifier.fillMaxWidth().background(Ind.panel).padding(horizontal = 30.ip, vertical = 28.ip),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IndIcon(R.drawable.ind_ic_shield_keyhole, 70, Ind.onPanel)
            Spacer(Modifier.width(28.ip))
            // weight(1f) gives the title whatever width is left after the icon and spacer, so a
            // long translation wraps rather than pushing the row wider.
            IndDisplay(tr("Локальная блокировка VPN", "Local VPN blocking", "Bloqueo local por VPN"),
                44, Ind.onPanel, Modifier.weight(1f), 2)
        }
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 24.ip, vertical = 26.ip),
            verticalArrangement = Arrangement.spacedBy(20.ip)
        ) {
            IndText(tr(
                "Интернет отключается через VPN на самом телефоне ребёнка. " +
                    "Трафик никуда не передаётся, сайты не просматриваются.",
                "Internet is cut by a VPN on your child's phone itself. " +
                    "Traffic isn't sent anywhere and sites aren't inspected.",
                "Internet se corta con una VPN en el propio teléfono de tu hijo. " +
                    "El tráfico no se envía a ningún sitio ni se revisan las webs."),
                sizePx = 30, color = Ind.ink)
            IndInfoCard(
                R.drawable.ind_ic_phone, Ind.ink,
                tr("Разрешение «VPN» выдаётся на телефоне ребёнка.",
                    "The “VPN” permission is granted on your child's phone.",
                    "El permiso «VPN» se concede en el teléfono de tu hijo."),
                tr("Без него интернет не отключить.", "Without it, internet can't be turned off.",
                    "Sin él no se puede cortar internet.")
            )
            // A true value shows a success card with Color.Unspecified, whose title IndInfoCard
            // then draws in Ind.ink. A false value shows a warning card tinted Ind.danger. A null
            // value renders nothing.
            when (vpnGranted) {
                true -> IndInfoCard(R.drawable.ind_ic_check_disc, Color.Unspecified,
                    tr("Разрешение выдано", "Permission granted", "Permiso concedido"),
                    tr("VPN настроен на этом телефоне.", "The VPN is set up on this phone.",
                        "La VPN está configurada en este teléfono."))
                false -> IndInfoCard(R.drawable.ind_ic_warning_disc, Ind.danger,
                    tr("Разрешение не выдано", "Permission not granted", "Permiso no concedido"),
                    tr("Сначала выдайте «VPN»: Настройки → Разрешения.",
                        "First grant “VPN”: Settings → Permissions.",
                        "Primero concede «VPN»: Ajustes → Permisos."))
                null -> {}
            }
        }
    }
    // The clickable modifier is attached only when a callback exists; otherwise a bare Modifier
    // leaves the row unresponsive to taps. Because clickable comes before padding, the vertical
    // padding is part of the tap area.
    Row(
        Modifier.fillMaxWidth()
            .then(if (onAlwaysApps != null) Modifier.clickable { onAlwaysApps() } else Modifier)
            .padding(vertical = 10.ip),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IndIcon(R.drawable.ind_ic_family_two, 64, Ind.ink)
        Spacer(Modifier.width(30.ip))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.ip)) {
            IndDisplay(tr("Всегда доступные приложения", "Always-available apps",
                "Apps siempre disponibles"), sizePx = 38, color = Ind.ink, maxLines = 2)
            IndText(tr("Работают с интернетом, даже когда он отключён.",
                "They keep internet access even when it's turned off.",
                "Tienen internet incluso cuando está cortado."), sizePx = 28, color = Ind.muted)
        }
        // The chevron appears only alongside the click handler, so the row never shows a
        // navigation hint it cannot act on.
        if (onAlwaysApps != null) { Spacer(Modifier.width(14.ip)); IndChevron(Ind.ink, 30) }
    }
}

/**
 * The whole row is one tap target that reports the opposite of checked, for example true when
 * currently off. The role and toggleableState semantics let accessibility services announce it as
 * a switch with its On or Off state. IndToggle at the end only draws that state, since clicks are
 * handled by the row.
 */
@Composable
private fun IndBigSwitch(icon: Int, title: String, sub: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth()
            .clickable { onChange(!checked) }
            .semantics(mergeDescendants = false) {
                role = Role.Switch
                toggleableState = ToggleableState(checked)
            }
            .padding(vertical = 10.ip),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IndIcon(icon, 84, Ind.ink)
        Spacer(Modifier.width(36.ip))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.ip)) {
            IndDisplay(title, sizePx = 40, color = Ind.ink, maxLines = 3)
            IndText(sub, sizePx = 28, color = Ind.muted)
        }
        Spacer(Modifier.width(20.ip))
        IndToggle(checked)
    }
}

/**
 * Draws a bordered notice row: an icon centered in a 70.ip circle-clipped box, then a bold title
 * and a muted subtitle in the remaining width. Clip and border share IndCut(14.ip).
 * Color.Unspecified acts as a marker: the icon receives it unchanged, but the title falls back to
 * Ind.ink.
 */
@Composable
private fun IndInfoCard(icon: Int, color: Color, title: String, sub: String) {
    Row(
        Modifier.fillMaxWidth().clip(IndCut(14.ip))
            .border(1.5f.dp, Ind.ink.copy(0.30f), IndCut(14.ip))
            .padding(horizontal = 28.ip, vertical = 22.ip),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(70.ip).clip(CircleShape), contentAlignment = Alignment.Center) {
            IndIcon(icon, 64, color)
        }
        Spacer(Modifier.width(24.ip))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            IndText(title, sizePx = 30, weight = FontWeight.Bold,
                color = if (color == Color.Unspecified) Ind.ink else color)
            IndText(sub, sizePx = 26, color = Ind.muted)
        }
    }
}
