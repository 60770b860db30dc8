/*
 * Sends the trimmed code to the repository and stores the outcome in result. The outcome is a
 * message given to tr in Russian, English and Spanish, paired with a success flag.
 */
package com.telvenix.ui

import androidx.compose.runtime.MutableState

import com.telvenix.logic.tr
import com.telvenix.remote.ApiException
import com.telvenix.remote.FamilyRepository

// Активация промокода: в result пишется текст итога и флаг успеха,
// при успехе поле кода очищается; затем снимается busy.
internal suspend fun redeemPromoCode(
    repo: FamilyRepository,
    code: MutableState<String>,
    result: MutableState<Pair<String, Boolean>?>,
    busy: MutableState<Boolean>,
) {
    result.value = try {
        // The code is trimmed before sending, so " ABC " is submitted as "ABC". The returned day
        // count is inserted into the message.
        val days = repo.redeemPromo(code.value.trim())
        // Cleared only after redeemPromo returns, so a rejected code stays in the field for
        // correction.
        code.value = ""
        tr(
            "Готово! Premium продлён на $days дн.",
            "Done! Premium extended by $days days.",
            "¡Listo! Premium ampliado $days días.",
        ) to true
    } catch (e: ApiException) {
        // All three languages switch on the same e.code, so 409 gives the already-activated text
        // in each, and unlisted codes show their number.
        tr(
            when (e.code) {
                404 -> "Такого кода нет — проверьте, нет ли опечатки."
                410 -> "Код уже использовали все, кому он был выдан."
                409 -> "Этот код в вашей семье уже активирован."
                429 -> "Слишком много попыток — попробуйте через час."
                0 -> "Нет связи с сервером."
                else -> "Не получилось (${e.code})."
            },
            when (e.code) {
                404 -> "No such code — check for typos."
                410 -> "This code has already been used up."
                409 -> "This code is already activated in your family."
                429 -> "Too many attempts — try again in an hour."
                0 -> "No connection to the server."
                else -> "Didn't work (${e.code})."
            },
            when (e.code) {
                404 -> "Ese código no existe: revisa si hay errores."
                410 -> "Este código ya se agotó."
                409 -> "Este código ya está activado en tu familia."
                429 -> "Demasiados intentos: prueba dentro de una hora."
                0 -> "Sin conexión con el servidor."
                else -> "No funcionó (${e.code})."
            },
        ) to false
    }
    // Runs once result has been assigned by either branch.
    busy.value = false
}
