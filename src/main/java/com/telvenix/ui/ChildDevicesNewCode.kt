/*
 * Requests a new pairing code for the child by its id. Either the code or an error text in three
 * languages goes into the given state holders.
 */
package com.telvenix.ui

import androidx.compose.runtime.MutableState
import com.telvenix.logic.tr
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyRepository
import com.telvenix.remote.PairingCode

/** Запросить новый код привязки для ребёнка — показать, или вернуть ошибку. */
internal suspend fun childDevicesNewCode(
    repo: FamilyRepository, child: ChildState,
    code: MutableState<PairingCode?>, error: MutableState<String?>,
) {
    // Success only sets the code, and any earlier error value stays as it was; childDevicesCode
    // clears it instead.
    runCatching { repo.newPairingCode(child.id) }
        .onSuccess { code.value = it }
        .onFailure { error.value = tr("Не получилось: ${it.message}", "Didn't work: ${it.message}", "No funcionó: ${it.message}") }
}
