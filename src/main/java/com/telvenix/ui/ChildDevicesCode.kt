/*
 * Asks the repository for a fresh pairing code for the given child. Either the code or an error
 * text is written into the caller's state holders.
 */
package com.telvenix.ui

import androidx.compose.runtime.MutableState
import com.telvenix.logic.tr
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyRepository
import com.telvenix.remote.PairingCode

/** Сгенерировать код привязки для ребёнка — показать, или вернуть ошибку. */
internal suspend fun childDevicesCode(
    repo: FamilyRepository, child: ChildState,
    code: MutableState<PairingCode?>, error: MutableState<String?>,
) {
    // On success the earlier error is set to null, so an old failure message never stays next to a
    // new code.
    runCatching { repo.newPairingCode(child.id) }
        .onSuccess { code.value = it; error.value = null }
        .onFailure { error.value = tr("Не получилось: ${it.message}", "Didn't work: ${it.message}", "No funcionó: ${it.message}") }
}
