package com.telvenix.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

// Second copy of the block screen's SubText (built copy: BlockActivity.kt); out of the build.
@Composable
private fun SubText(text: String) {
    Text(
        text, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
    )
}
