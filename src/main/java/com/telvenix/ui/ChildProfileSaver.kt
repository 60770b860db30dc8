package com.telvenix.ui

import androidx.compose.runtime.MutableState
import com.telvenix.logic.tr
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyRepository

/**
 * Saves the child's name/gender/avatar/birth date through [repo].
 * Failures set [error]; [onDone] fires only when the save succeeds.
 * [busy] is cleared either way.
 */
internal suspend fun saveChildProfile(
    repo: FamilyRepository,
    child: ChildState,
    name: MutableState<String>,
    gender: MutableState<String>,
    avatar: MutableState<String>,
    birthDate: MutableState<String>,
    onDone: () -> Unit,
    error: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    val result = runCatching {
        repo.updateProfile(
            child.id,
            name.value.trim(),
            gender.value,
            avatar.value,
            birthYearOf(birthDate.value, child.birthYear),
            birthDate.value,
        )
    }
    // onDone runs before busy is cleared, so it still sees busy as true.
    if (result.isSuccess) onDone()
    result.exceptionOrNull()?.let {
        // tr picks one of three languages. A null exception message appears as the text "null".
        error.value = tr(
            "Не получилось: ${it.message}",
            "Didn't work: ${it.message}",
            "No funcionó: ${it.message}",
        )
    }
    // This runs after success and failure alike, so busy is always reset.
    busy.value = false
}
