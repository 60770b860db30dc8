package com.telvenix.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.style.TextAlign
import kotlin.collections.forEachIndexed

@Composable
fun BoardSwitchRow(text: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row is clickable and passes !checked, so tapping the label flips the switch just
    // as the toggle does.
    Row(Modifier.fillMaxWidth().clickable { onChange(!checked) }, verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the label the leftover width, which keeps the toggle at the row's end.
        FbText(text, 43, hand = true, modifier = Modifier.weight(1f))
        Spacer(Modifier.width(20.px))
        FbToggle(checked, onChange)
    }
}

/**
 * selected is an index into titles. A value outside 0 until titles.size marks no card, so every
 * card is dimmed and cream. onSelect receives the tapped card's index, even if that card is
 * already selected.
 */
@Composable
fun BoardSegmented(titles: List<Pair<String, String>>, selected: Int, onSelect: (Int) -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.px), verticalAlignment = Alignment.Top) {
        titles.forEachIndexed { i, (t, s) ->
            val on = i == selected
            // Cards with a subtitle are taller; unselected cards are dimmed.
            FbPaper(
                res = if (on) com.telvenix.R.drawable.fb_note_blue else com.telvenix.R.drawable.fb_note_cream,
                modifier = Modifier.weight(1f).height((if (s != null) 200 else 140).px)
                    .alpha(if (on) 1f else 0.55f)
                    .clickable { onSelect(i) },
                pin = on, contentAlignment = Alignment.Center,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                    FbText(t, if (s != null) 43 else 34, color = if (on) Fb.ink else Fb.muted,
                        hand = s != null, align = TextAlign.Center, maxLines = 1)
                    s?.let { FbText(it, 36, align = TextAlign.Center, maxLines = 1) }
                }
            }
        }
    }
}
