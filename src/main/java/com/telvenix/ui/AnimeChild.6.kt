package com.telvenix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telvenix.logic.tr

// Panel content of the anime home screen: text column on the left, timer ring on the right.
@Composable
private fun BoxScope.animeHomePanel(frac: Float, left: String, leftSub: String?) {
        Column(modifier = Modifier.align(Alignment.CenterStart)
            .padding(start = getNp(48)).width(getNp(560)),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Variants go Russian, English, Spanish, the same order as the ring label.
            AnText(text = tr("Время для себя", "Time for you", "Tiempo para ti"),
                sizeSp = 36, color = An.inkMuted, weight = 1)
            Spacer(Modifier.height(getNp(20)))
            // The same left string also feeds the ring's countRu, so the headline and the ring
            // always show identical text.
            AnHand(text = left, sizeSp = 76, color = An.ink,
                glow = false, weight = 2)
            // The spacer sits inside the null check, so a missing subtitle leaves no empty gap
            // under the headline.
            if (leftSub != null) {
                Spacer(Modifier.height(getNp(16)))
                AnText(text = leftSub, sizeSp = 30, color = An.inkMuted, weight = 2)
            }
        }
        // Кольцо таймера в правой половине
        AnTimerRing(frac = frac, countRu = left, labelRu = tr("осталось", "left", "queda"),
            sizeDp = 285, modifier = Modifier.align(Alignment.CenterEnd).padding(end = getNp(46)),
            strokeDp = 50)
}
