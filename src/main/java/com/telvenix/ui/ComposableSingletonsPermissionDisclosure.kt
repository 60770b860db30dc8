/*
 * Two row-scoped text lambdas, "not now" and "continue", each choosing its caption through tr from
 * three translations.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.telvenix.logic.tr

internal object ComposableSingletonsPermissionDisclosure {
  val notNowLabel: @Composable RowScope.() -> Unit = { Text(tr("Не сейчас", "Not now", "Ahora no")) }

  val continueLabel: @Composable RowScope.() -> Unit = { Text(tr("Продолжить", "Continue", "Continuar")) }
}
