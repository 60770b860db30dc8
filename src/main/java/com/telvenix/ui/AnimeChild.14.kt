package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.telvenix.logic.tr
import com.telvenix.remote.Redemption
import java.time.LocalDate
import kotlinx.coroutines.delay

@Composable
private fun AnPurchase(r: Redemption, today: String) {
    val cancel = LocalCancelRequest.current
    // Date label: today, yesterday, or "dd.MM" taken from the ISO date
    val date = when {
        r.date == today -> tr("сегодня", "today", "hoy")
        // If today is not an ISO date, the parse fails and yields null, which never matches
        // r.date, so the check falls through to the next branch.
        r.date == runCatching { LocalDate.parse(today).minusDays(1).toString() }.getOrNull() -> tr("вчера", "yesterday", "ayer")
        // The length guard keeps substring from throwing on short dates; anything shorter gets an
        // empty label.
        r.date.length >= 10 -> "${r.date.substring(8, 10)}.${r.date.substring(5, 7)}"
        else -> ""
    }
    val pending = r.status == "pending"
    Row(Modifier.padding(horizontal = 55.np, vertical = 10.np).fillMaxWidth().heightIn(min = 170.np).anFrame(if (pending) "menu-row-gold-frame" else "menu-row-paper-frame").padding(horizontal = 34.np, vertical = 20.np), verticalAlignment = Alignment.CenterVertically) {
        AnIcon(if (r.isRequest()) "phone" else "shop", 60)
        Column(Modifier.weight(1f).padding(start = 26.np), Arrangement.Top) {
            AnHand(r.label(), 46, An.ink)
            // Blank parts are dropped so an empty status or date leaves no stray " · " separator.
            AnText(listOf(r.statusText(), date).filter { it.isNotBlank() }.joinToString(" · "), 28, color = An.inkMuted, maxLines = 1)
        }
        if (pending) {
            // Keyed on cancel and r, the lambda stays the same object across recompositions until
            // either changes.
            val onCancel = remember(cancel, r) { { cancel(r) } }
            AnButton(tr("Отменить", "Cancel", "Cancelar"), AnTone.PEACH, modifier = Modifier.width(300.np), onClick = onCancel)
        }
    }
}

@Composable
private fun AnCelebration(text: String, onClose: () -> Unit) {
    Box(Modifier.fillMaxSize().background(An.yellow.copy(alpha = 0.92f)), Alignment.Center) {
        Box(Modifier.widthIn(max = 1600.np).heightIn(min = 520.np).anFrame("text-card-gold-frame").padding(horizontal = 84.np, vertical = 70.np), Alignment.Center) {
            AnHand(text, 72, color = An.ink, align = TextAlign.Center)
        }
    }
    // Runs once while shown; leaving composition before five seconds cancels it, so onClose is not
    // called.
    LaunchedEffect(Unit) { delay(5000L); onClose() }
}
