package com.telvenix.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.telvenix.R
import com.telvenix.data.Pin
import com.telvenix.data.Prefs
import com.telvenix.logic.tr

/** Note text in the muted color. */
@Composable
fun BoardNote(text: String, modifier: Modifier = Modifier, align: TextAlign? = null) {
    FbText(
        text, 32, Fb.muted, modifier = modifier, align = align,
    )
}

/** Backdrop: full-size art, cropped to fill. */
@Composable
fun BoardBackdrop(
    res: Int = R.drawable.fb_bg_paper_doodles,
    modifier: Modifier = Modifier,
) {
    FbArt(res, modifier = modifier.fillMaxSize(), scale = ContentScale.Crop)
}

/** PIN entry dialog; calls onSuccess once the entered PIN is accepted. */
@Composable
fun BoardPinDialog(
    title: String,
    prefs: Prefs,
    onDismiss: () -> Unit,
    onSuccess: () -> Unit,
) {
    var pin by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    val focus = remember { FocusRequester() }
    // Keyed on prefs and onSuccess so a new callback is not lost. The lambda reads pin through its
    // state at call time, so it always checks the digits currently entered.
    val check = remember(prefs, onSuccess) {
        {
            when (Pin.check(prefs, pin)) {
                Pin.Result.OK -> onSuccess()
                Pin.Result.WRONG -> error = tr("Неверный PIN", "Wrong PIN", "PIN incorrecto")
                // The 30-second wait is fixed text here, not read from Pin.
                Pin.Result.LOCKED -> error = tr(
                    "Слишком много попыток, подождите 30 секунд",
                    "Too many attempts, wait 30 seconds",
                    "Demasiados intentos, espera 30 segundos",
                )
            }
            // Runs after every result, including OK once onSuccess has returned, so no PIN stays
            // in the field and each retry starts empty.
            pin = ""
        }
    }
    // Platform default width is off so the dialog spans the screen, minus the 35.px side padding
    // below.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 35.px),
        ) {
            FbPaper(
                R.drawable.fb_note_cream,
                Modifier.fillMaxWidth(),
            ) { boardPinDialogContent(title, focus, pin, error, onDismiss, check) }
        }
    }
    // Unit key requests focus once when the dialog opens. requestFocus can throw if the requester
    // is not attached yet, and runCatching keeps that from breaking the dialog.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
}
