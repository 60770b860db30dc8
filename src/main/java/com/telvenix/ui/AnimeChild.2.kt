package com.telvenix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telvenix.R
import com.telvenix.logic.Lang
import java.time.LocalDate
import java.time.format.DateTimeFormatter

// Speech bubble with an icon and a line of text over two skin layers.
@Composable
fun AnBubble(text: String, icon: String, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .padding(horizontal = 55.np, vertical = 14.np)
            .fillMaxWidth()
            .heightIn(min = 190.np),
        contentAlignment = Alignment.TopStart,
    ) {
        // Matching parent size lets both skins stretch to the bubble without adding to its
        // measured size, and the second one draws over the first.
        AnSkin(R.drawable.an_pe_c2c49de3, Modifier.matchParentSize())
        AnSkin(R.drawable.an_pe_98cfc3d5, Modifier.matchParentSize())
        // The Row alone sets the bubble's size, so the bubble grows with up to four lines of text
        // but never gets shorter than 190.
        Row(
            Modifier
                .align(Alignment.CenterStart)
                .padding(horizontal = 50.np, vertical = 36.np),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start,
        ) {
            AnIcon(icon, 50, color = An.ink)
            Spacer(Modifier.width(26.np))
            AnText(text, 33, An.ink, maxLines = 4)
        }
    }
}

/** Note banner drawn on a tone panel, with an optional leading icon. */
@Composable
fun AnNote(text: String, tone: AnTone = AnTone.PAPER, icon: String? = "star", modifier: Modifier = Modifier) {
    AnPanel(tone, modifier.padding(horizontal = 55.np, vertical = 14.np).fillMaxWidth(), false) {
        Row(Modifier.padding(horizontal = 40.np, vertical = 34.np), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // A null icon drops the spacer too, so the text starts at the panel's inner padding.
            if (icon != null) { AnIcon(icon, 50); Spacer(Modifier.width(26.np)) }
            AnText(text, 33, tone.onTone, maxLines = 5)
        }
    }
}

fun anToday(): String {
    val d = LocalDate.now()
    // Weekday and month names follow Lang.locale, and some locales give them in lowercase.
    val fmt = DateTimeFormatter.ofPattern("EEEE, d MMMM", Lang.locale)
    // Capitalise the first letter of the formatted date.
    return d.format(fmt).replaceFirstChar { it.uppercase() }
}
