/*
 * Reusable composable lambdas: a Box-scoped row with a phone icon and a localized disconnect
 * caption, and a message text slot.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.BoxScope

import com.telvenix.R
import com.telvenix.logic.tr

internal object ComposableSingletonsNightCitySheets {
  /**
   * matchParentSize only works inside a Box: the row takes the parent Box's bounds without
   * affecting its measured size, so the label overlays whatever content sets that size.
   */
  val disconnectPhoneLabel: @Composable BoxScope.() -> Unit = {
      Row(
        modifier = Modifier.matchParentSize().padding(start = 30.np),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
      ) {
        NcIcon(R.drawable.nc_ic_phone, size = 40)
        Spacer(Modifier.width(18.np))
        NcDisplay(tr("Отключить телефон", "Disconnect phone", "Desconectar"), size =
            38)
      }
    }

  /**
   * Message text longer than two lines is cut off by maxLines.
   */
  val messageText: @Composable (String) -> Unit =
      { it ->
    NcText(it, size = 28, color = Nc.text, maxLines = 2)
    }
}
