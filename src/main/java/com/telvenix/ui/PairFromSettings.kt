/*
 * Runs pairing on the IO dispatcher, then stores the paired name and hides the code prompt, or
 * sets an error text.
 */
package com.telvenix.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun pairFromSettings(
    ctx: Context,
    code: MutableState<String>,
    busy: MutableState<Boolean>,
    pairedName: MutableState<String>,
    askCode: MutableState<Boolean>,
    error: MutableState<String>,
) {
    val result = withContext(Dispatchers.IO) { pairChildSync(ctx, code) }
    // Cleared before branching, so success and failure both end busy.
    busy.value = false
    result.onSuccess { name ->
        pairedName.value = name
        askCode.value = false
    }.onFailure { e ->
        error.value = pairErrorText(e)
    }
}
