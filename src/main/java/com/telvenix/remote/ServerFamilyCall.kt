package com.telvenix.remote

import com.telvenix.logic.tr

/**
 * Runs [block] with the current token and maps the outcome to a user-facing [problem] (null = success).
 */
internal suspend fun <T> ServerFamily.callBlock(block: suspend (String) -> T): T {
    return try {
        val result = block(token())
        // Success clears any earlier problem; only ApiException sets one, and it is rethrown so
        // callers still fail.
        _problem.value = null
        result
    } catch (e: ApiException) {
        // Code 0 is shown as no connection, any other code as a server error.
        _problem.value = if (e.code == 0) {
            tr("Нет связи с сервером", "No connection to the server", "Sin conexión con el servidor")
        } else {
            tr("Ошибка сервера (${e.code})", "Server error (${e.code})", "Error del servidor (${e.code})")
        }
        throw e
    }
}
