package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.clearAndSetSemantics

private val IndRed = Color(0xFFE5333A)

// Narrow rail that shows a two-digit number above a slash mark; hidden from accessibility.
@Composable
private fun IndRail(number: Int, modifier: Modifier = Modifier) {
    // Background precedes padding so lime fills the 14 top inset too; the empty semantics block
    // hides both texts from screen readers.
    Column(
        modifier
            .width(47.ip)
            .fillMaxHeight()
            .background(Ind.lime)
            .padding(top = 14.ip)
            .clearAndSetSemantics { },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // "%02d" pads to at least two digits, so 7 becomes "07" while 123 stays "123".
        IndDisplay("%02d".format(number), sizeSp = 44, color = Ind.ink, maxLines = 1, bold = true)
        IndDisplay("///", sizeSp = 26, color = Ind.ink, maxLines = 1, bold = true)
    }
}
