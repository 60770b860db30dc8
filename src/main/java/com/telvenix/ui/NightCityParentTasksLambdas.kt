/*
 * Holds two private composable lambdas with a BoxScope receiver, so they can only run inside a Box
 * content slot; each draws one row with an icon, a 23-unit gap and a localized label.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.Arrangement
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
 * Fills the box and insets 35 units from the start edge, so the row sits left-aligned and
 * vertically centred rather than centred horizontally.
 */
private val approveLambda: @Composable BoxScope.() -> Unit = { Row(
            Modifier.fillMaxSize().padding(start = 35.np),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            NcIcon(R.drawable.nc_ic_check, 42, Nc.mint)
            Spacer(Modifier.width(23.np))
            NcDisplay(tr("Принять", "Approve", "Aprobar"), 40)
        } }

private val sendBackLambda: @Composable BoxScope.() -> Unit = { Row(
            Modifier.fillMaxSize().padding(start = 35.np),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // No colour is passed here, so NcIcon uses its own default tint.
            NcIcon(R.drawable.nc_ic_back, 42)
            Spacer(Modifier.width(23.np))
            NcDisplay(tr("Вернуть", "Send back", "Devolver"), 40)
        } }
