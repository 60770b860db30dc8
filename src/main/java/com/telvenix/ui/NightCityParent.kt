package com.telvenix.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.telvenix.R
import com.telvenix.logic.tr

/**
 * All four rows share the same start padding, 42 icon size, 23 gap and 40 font size; change them
 * together so the labels line up across screens.
 */
@Composable
fun BoxScope.NcPauseContent() {
    // fillMaxSize lets vertical centering work against the whole parent box rather than the row's
    // own height.
    Row(Modifier.fillMaxSize().padding(start = np(35)), verticalAlignment = Alignment.CenterVertically) {
        NcIcon(R.drawable.nc_ic_pause, size = 42)
        Spacer(Modifier.width(np(23)))
        // tr gets the Russian, English and Spanish text in that order.
        NcDisplay(tr("Пауза", "Pause", "Pausa"), fontSize = 40)
    }
}

@Composable
fun BoxScope.NcAddToLimitContent() {
    Row(Modifier.fillMaxSize().padding(start = np(35)), verticalAlignment = Alignment.CenterVertically) {
        NcIcon(R.drawable.nc_ic_plus, size = 42)
        Spacer(Modifier.width(np(23)))
        NcDisplay(tr("Время к лимиту", "Add to limit", "Añadir al límite"), fontSize = 40)
    }
}

@Composable
fun BoxScope.NcStatisticsContent() {
    Row(Modifier.fillMaxSize().padding(start = np(35)), verticalAlignment = Alignment.CenterVertically) {
        NcIcon(R.drawable.nc_ic_chart, size = 42)
        Spacer(Modifier.width(np(23)))
        NcDisplay(tr("Статистика", "Statistics", "Estadísticas"), fontSize = 40)
    }
}

@Composable
fun BoxScope.NcDevicesContent() {
    Row(Modifier.fillMaxSize().padding(start = np(35)), verticalAlignment = Alignment.CenterVertically) {
        NcIcon(R.drawable.nc_ic_phone, size = 42)
        Spacer(Modifier.width(np(23)))
        NcDisplay(tr("Устройства", "Devices", "Dispositivos"), fontSize = 40)
    }
}
