package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.telvenix.logic.tr

/**
 * Celebration screen for a kid with nothing left to do today.
 */
@Composable
fun AnAllDone(kid: Kid) {
    Column(modifier = Modifier.fillMaxWidth().padding(top = 40.np)) {
        // The null contentDescription keeps this picture out of accessibility services. Modifier
        // order matters: the first padding applies outside anFrame and the trailing 10.np padding
        // inside it.
        Image(
            painter = painterResource(anKidScene(kid, AnScene.CELEBRATE)),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.padding(horizontal = 55.np).fillMaxWidth().height(560.np).anFrame("panel-paper-frame", intArrayOf(30, 30, 30, 30)).padding(10.np)
        )
        AnRibbon(tr("Всё готово!", "All done!", "¡Todo listo!"), 96, Modifier.padding(top = 40.np, start = 55.np))
        AnNote(tr("На сегодня заданий нет. Можно отдыхать!", "Nothing left for today. Time to rest!", "Hoy no hay tareas. ¡A descansar!"), AnTone.MINT, "check", Modifier.padding(top = 20.np))
    }
}
