package com.telvenix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.telvenix.logic.tr
import com.telvenix.remote.ChildDevice
import com.telvenix.remote.ChildState

// Device card: a child's device with its battery, last-seen time and a disconnect link.
@Composable
fun AnimeDeviceCard(child: ChildState, d: ChildDevice, onDisconnect: () -> Unit) {
    // Online means seen within the last 5 minutes (300,000 ms); a lastSeen ahead of the clock also
    // counts as online.
    val online = System.currentTimeMillis() - d.lastSeen < 5 * 60_000
    val bat = child.battery
    // Battery is per child, not per device, so it is shown only on the most recently seen device;
    // on a lastSeen tie maxByOrNull keeps the first, so one card at most shows it. Values outside
    // 0..100 hide the readout.
    val shownPct = if (bat in 0..100 && child.devices.maxByOrNull { it.lastSeen }?.id == d.id) bat else null
    Column(
        modifier = Modifier.fillMaxWidth().anFrame("panel-slate-frame", border = intArrayOf(30, 30, 30, 30))
            .padding(40.np),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(110.np).anFrame("button-paper-normal-frame"),
                contentAlignment = Alignment.Center
            ) { AnIcon("phone", size = 60) }
            // Weight takes the leftover width, keeping the status label at the row's end.
            Column(modifier = Modifier.weight(1f).padding(start = 28.np)) {
                AnText(d.model, 40, An.text, weight = FontWeight.Bold, maxLines = 2)
                AnText(tr("Телефон: ${child.name}", "${child.name}'s phone", "Teléfono de ${child.name}"),
                    28, An.muted, maxLines = 1)
            }
            AnLabel(
                tr(
                    if (online) "В сети" else "Не в сети",
                    if (online) "Online" else "Offline",
                    if (online) "En línea" else "Sin conexión"
                ),
                tone = if (online) AnTone.MINT else AnTone.PAPER,
                fontSp = 26
            )
        }

        // Battery readout, only for the child's most recently seen device
        if (shownPct != null) {
            Row(modifier = Modifier.padding(top = 30.np), verticalAlignment = Alignment.Top) {
                AnText(tr("Заряд батареи", "Battery", "Batería"), 30, An.text,
                    modifier = Modifier.weight(1f), maxLines = 1)
                AnText("$shownPct%", 30, An.mint, maxLines = 1)
            }
            // Percent becomes a 0..1 fraction, e.g. 57 gives 0.57.
            AnProgress(shownPct.toFloat() / 100f, valueColor = AnTone.PAPER, modifier = Modifier.padding(top = 14.np))
        }

        // Per-device last-seen time
        AnText(tr("Последняя связь: ${ago(d.lastSeen)}", "Last seen: ${ago(d.lastSeen)}", "Última conexión: ${ago(d.lastSeen)}"),
            28, An.muted, maxLines = 1,
            modifier = Modifier.padding(top = 26.np))

        AnLink(tr("Отключить устройство", "Disconnect the device", "Desconectar el dispositivo"),
            onDisconnect, color = An.danger, modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 20.np))
    }
}
