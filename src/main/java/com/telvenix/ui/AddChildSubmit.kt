/*
 * Creates a child in the repository from the form state: name with surrounding spaces trimmed,
 * gender, avatar and birth date. The returned pairing code, or an error text in Russian, English
 * and Spanish, goes into the caller's state holders.
 */
package com.telvenix.ui

import androidx.compose.runtime.MutableState
import com.telvenix.logic.tr
import com.telvenix.remote.FamilyRepository
import com.telvenix.remote.PairingCode

/** Создать ребёнка и взять код привязки — или вернуть понятную ошибку. */
internal suspend fun addChildSubmit(
    repo: FamilyRepository, name: MutableState<String>, gender: MutableState<String>,
    avatar: MutableState<String>, birthDate: MutableState<String>,
    code: MutableState<PairingCode?>, error: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    // Any exception from addChild, including one from birthYearOf, becomes the error text built
    // from its message.
    runCatching {
        repo.addChild(
            name.value.trim(), gender.value, avatar.value,
            birthYearOf(birthDate.value, 0), birthDate.value,
        )
    }.onSuccess { code.value = it }
        .onFailure { error.value = tr("Не получилось: ${it.message}", "Didn't work: ${it.message}", "No funcionó: ${it.message}") }
    // This line runs after success and after failure, so busy is always cleared.
    busy.value = false
}
