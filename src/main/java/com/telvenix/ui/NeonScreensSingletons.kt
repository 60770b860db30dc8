/*
 * Holds a private RowScope lambda that draws a bold 17sp translated label for adding time to a
 * limit.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.telvenix.logic.tr

/**
 * Being private and top-level, this lambda is visible only within this file.
 */
private val addToLimitLabel: @Composable RowScope.() -> Unit = {
    Text(tr("Время к лимиту", "Add to limit", "Añadir al límite"), fontSize = 17.sp, fontWeight = FontWeight.Bold)
}
