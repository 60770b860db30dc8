/*
 * Stores the Continue button label as a RowScope lambda, giving tr its Russian, English and
 * Spanish wording.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.telvenix.logic.tr

internal val continueLambda: @Composable RowScope.() -> Unit = {

    Text(tr("Продолжить", "Continue", "Continuar"))

}
