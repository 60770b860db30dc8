package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.ChildDevice
import com.telvenix.remote.ChildState

/** Device card: the framed art with the device's model, status, battery and last report overlaid. */
@Composable
fun NightCityDeviceCard(child: ChildState, d: ChildDevice, onDisconnect: () -> Unit) {
    // A device counts as online when it reported within the last 5 minutes (5 × 60,000 = 300,000
    // ms). A lastSeen in the future gives a negative gap, which also counts as online.
    val online = System.currentTimeMillis() - d.lastSeen < 5 * 60_000
    // Battery is shown only on the most recently seen device.
    val bat = when {
        // A reading outside 0..100 hides the battery label on every card.
        child.battery !in 0..100 -> null
        // maxByOrNull returns the first device on a tie, so only that one shows the battery. With
        // an empty device list it returns null, and no card shows the battery.
        child.devices.maxByOrNull { it.lastSeen }?.id == d.id -> child.battery
        else -> null
    }
    // Children draw in order, so the card art stays behind the phone, text and button. The button
    // sits at 470 + 95 = 565, inside the 620 height.
    Box(
        Modifier.fillMaxWidth().height(getNp(620)),
        contentAlignment = Alignment.TopStart,
    ) {
        SArt(
            R.drawable.nc_04_01_device_card,
            Modifier.matchParentSize(),
            ContentScale.FillBounds,
        )
        SArt(
            R.drawable.nc_04_phone_illustration,
            Modifier.offset(getNp(30), getNp(40)).size(getNp(220), getNp(400)),
        )
        // The 300 offset clears the phone art, which ends at 30 + 220 = 250.
        Column(
            Modifier.offset(getNp(300), getNp(50)).width(getNp(690)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            NcDisplay(d.model, 70, maxLines = 2)
            Row(
                Modifier.padding(top = getNp(20)),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Box(
                    Modifier.size(getNp(22)).clip(CircleShape)
                        .background(if (online) Color(0xFF00EABD) else Nc.offline)
                )
                // The weight makes the Row measure the battery label first, so only the status
                // text is cut to fit.
                NcText(
                    if (online) tr("В сети", "Online", "En línea") else ago(d.lastSeen),
                    32,
                    if (online) Color(0xFF00EABD) else Nc.muted,
                    Modifier.padding(start = getNp(16)).weight(1f),
                    maxLines = 1,
                )
                if (bat != null) {
                    NcText(
                        tr("заряд $bat%", "battery $bat%", "batería $bat%"),
                        28,
                        Color(0xFF00EABD),
                        maxLines = 1,
                    )
                }
            }
            SArt(
                R.drawable.nc_04_device_divider,
                Modifier.padding(vertical = getNp(22)).fillMaxWidth().height(getNp(3)),
                ContentScale.FillBounds,
            )
            NcText(tr("Последний отчёт", "Last report", "Último informe"), 28, Nc.muted, maxLines = 1)
            Row(
                Modifier.padding(top = getNp(10)),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                NcIcon(R.drawable.nc_ic_clock, 36)
                NcText(
                    ago(d.lastSeen),
                    34,
                    Nc.text,
                    Modifier.padding(start = getNp(16)),
                    FontWeight.Bold,
                    maxLines = 1,
                )
            }
        }
        // Disconnect button.
        NcPart(
            R.drawable.nc_04_02_button,
            R.drawable.nc_04_02_button_pressed,
            null,
            Modifier.offset(getNp(300), getNp(470)).size(getNp(640), getNp(95)),
            onClick = onDisconnect,
        ) {
            NcText(tr("Отключить устройство", "Disconnect", "Desvincular"), 28, Nc.text)
        }
    }
}
