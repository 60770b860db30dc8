/*
 * Defines two RowScope composable lambdas, kept as top-level values, for row content: a plain
 * translated continue label and a parent-mode label led by a lock icon.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telvenix.logic.tr

/**
 * The RowScope receiver means it can only be invoked where a RowScope is in scope, such as a Row's
 * content slot.
 */
internal val continueLabel: @Composable RowScope.() -> Unit = { Text(tr("Продолжить", "Continue", "Continuar")) }

/**
 * The icon has a null contentDescription, so accessibility services read only the following text;
 * the 8dp spacer separates the 18dp icon from it.
 */
internal val parentLabel: @Composable RowScope.() -> Unit = {
    Icon(AppIcons.Lock, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.size(8.dp))
    Text(tr("Режим родителя", "Parent mode", "Modo padres"))
}
