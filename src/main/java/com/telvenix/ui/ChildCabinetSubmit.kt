/*
 * Hands in a run's photo, which may be null, through ChildTasks.submit and returns a confirmation
 * message chosen by the boolean that call returns.
 */
package com.telvenix.ui

import android.content.Context
import com.telvenix.logic.tr
import com.telvenix.remote.ChildTasks

internal suspend fun submitPhoto(context: Context, dialog: CabinetDialog.Submit, photo: ByteArray?): String {
    // true: no connection, the submission is held until it can be sent
    return if (ChildTasks.submit(context, dialog.run.id, photo))
        // Each tr call receives Russian, English and Spanish variants of one message, in that
        // order.
        tr("Сдано! Нет связи — отправлю родителю, как только появится интернет",
            "Handed in! No connection — I'll send it as soon as there's internet",
            "¡Entregado! Sin conexión: lo enviaré en cuanto haya internet")
    else tr("Сдано! Ждём проверки родителя", "Handed in! Waiting for the parent", "¡Entregado! Esperando a los padres")
}
