package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telvenix.R

// Indicator composables: a rule line, a battery gauge and an alarm stripe.
@Composable
internal fun IndRule(modifier: Modifier = Modifier) {
  Box(modifier.fillMaxWidth().height(1.dp).background(Ind.Line))
}

@Composable
private fun IndBattery(percent: Int) {
  // Low charge is shown in yellow.
  val color = if (percent <= 15) Ind.Yellow else Ind.Lime
  // Semantics are cleared so the gauge is invisible to accessibility services; the level has to be
  // announced elsewhere.
  Row(
    verticalAlignment = Alignment.CenterVertically,
    modifier = Modifier.clearAndSetSemantics {},
  ) {
    Box(
      modifier =
        Modifier.size(ip(52), ip(26))
          .border(2.dp, Ind.OnPanel, RoundedCornerShape(ip(4)))
          .padding(ip(4)),
    ) {
      // Fill width is percent/100 of the padded inner box, so 40 gives 0.4 of the space inside the
      // 4-unit padding; percent is expected to be in 0..100.
      Box(
        modifier =
          Modifier.fillMaxHeight()
            .fillMaxWidth(percent / 100f)
            .background(color, RoundedCornerShape(ip(2)))
      )
    }
    Box(modifier = Modifier.size(ip(5), ip(12)).background(Ind.OnPanel))
  }
}

@Composable
internal fun IndAlarmStripe(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
  // Clip comes before background and clickable so both the yellow fill and the click ripple follow
  // the cut corners. The border repeats the same shape.
  Row(
    verticalAlignment = Alignment.CenterVertically,
    modifier =
      modifier
        .fillMaxWidth()
        .heightIn(min = ip(56))
        .clip(IndCut(ip(12)))
        .background(Ind.Yellow)
        .border(1.dp, Ind.Ink, IndCut(ip(12)))
        .clickable(onClick = onClick),
  ) {
    IndHazard(Modifier.width(ip(150)).height(ip(56)))
    Spacer(Modifier.width(ip(12)))
    IndIcon(R.drawable.ind_ic_warning, size = 34, color = Ind.Ink)
    Spacer(Modifier.width(ip(10)))
    // Weight gives the text the width left after the fixed hazard block and icon. Two-line text
    // can make the stripe taller than 56.
    IndText(
      text,
      sizeDp = 26,
      color = Ind.Ink,
      modifier = Modifier.weight(1f).padding(vertical = ip(8)),
      weight = FontWeight.Bold,
      maxLines = 2,
    )
    IndChevron(Ind.Ink, sizeDp = 24, modifier = Modifier.padding(end = ip(16)))
  }
}
