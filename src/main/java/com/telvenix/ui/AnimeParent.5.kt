package com.telvenix.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import com.telvenix.R
import com.telvenix.logic.tr

// Shown when the server can't be reached: a hero, a framed wifi icon,
// a readable version of the problem and a retry button.
@Composable
private fun AnOffline(problem: String, onRetry: () -> Unit) {
    AnHero(
        R.drawable.an_ill_city_empty_nokids,
        tr("Скоро снова рядом", "Back soon", "Pronto de vuelta"),
        tr("Связь ненадолго пропала",
            "The connection dropped for a moment", "La conexión se perdió un momento"),
        tr("Похоже, сервер сейчас не отвечает.",
            "Looks like the server isn't answering right now.", "Parece que el servidor no responde ahora."),
    )
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 55.np),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier.padding(top = 50.np)
                .size(230.np, 220.np)
                .anFrame("button-lavender-normal-frame"),
            contentAlignment = Alignment.Center,
        ) {
            AnIcon("wifi", 110)
        }
        AnHand(
            tr("Дадим немного времени", "Let's give it a moment", "Démosle un momento"),
            60, An.text, Modifier.padding(top = 40.np),
            textAlign = TextAlign.Center, bold = false
        )
        // The generic "no connection" problem gets a friendlier hint; anything else is shown capitalized.
        val detail = if (problem.equals(
                tr("нет связи с сервером", "no connection to the server", "sin conexión con el servidor"),
                ignoreCase = true
            )
        ) {
            // Reached only when problem equals the phrase in the current language, ignoring case;
            // the same phrase in another language falls through to the capitalized branch.
            tr("Проверьте интернет — семья появится, как только сервер ответит.",
                "Check the internet — your family shows up as soon as the server answers.",
                "Revisa internet: tu familia aparecerá en cuanto responda el servidor.")
        } else {
            // Only the first character changes, so "timeout" becomes "Timeout"; an empty problem
            // stays empty.
            problem.replaceFirstChar { it.uppercase() }
        }
        AnText(
            detail, 32, An.muted, Modifier.padding(top = 20.np),
            maxLines = 3, textAlign = TextAlign.Center
        )
    }
    AnNote(
        tr("Последние настройки сохраняются на телефоне ребёнка.",
            "The latest settings stay on the child's phone.",
            "Los últimos ajustes se guardan en el teléfono del hijo."),
        AnTone.LAVENDER, "shield", Modifier.padding(top = 30.np)
    )
    // Padding comes before fillMaxWidth, so the button fills the width left after a 55 inset on
    // each side, matching the column above.
    AnButton(
        tr("Проверить соединение", "Check the connection", "Comprobar la conexión"), AnTone.MINT,
        Modifier.padding(horizontal = 55.np, vertical = 20.np).fillMaxWidth(),
        onClick = onRetry
    )
}

/**
 * Maps a mode to its icon name and tone. The when has no else, so a new Mode value will not
 * compile until it gets a branch here.
 */
private fun modeRow(mode: Mode): Pair<String, AnTone> {
    return when (mode) {
        // DAILY and SCHEDULE share an icon and tone, so their rows look the same.
        Mode.DAILY, Mode.SCHEDULE -> "clock" to AnTone.MINT
        Mode.LIMIT -> "calendar" to AnTone.PAPER
        Mode.APPS -> "phone" to AnTone.LAVENDER
        Mode.INTERNET -> "internet" to AnTone.PAPER
        Mode.SCHOOL -> "school" to AnTone.MINT
        Mode.PROTECT -> "shield" to AnTone.LAVENDER
        Mode.PAUSE -> "pause" to AnTone.PAPER
    }
}
