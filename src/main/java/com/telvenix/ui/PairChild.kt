/*
 * Pairs using the entered code on the IO dispatcher, then publishes the outcome to Compose state:
 * either the paired name with the code prompt hidden, or error text.
 */
package com.telvenix.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.telvenix.remote.ChildSync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun pairChild(
    context: Context,
    code: MutableState<String>,
    busy: MutableState<Boolean>,
    pairedName: MutableState<String>,
    askCode: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    val result = withContext(Dispatchers.IO) {
        runCatching { ChildSync.pair(context, code.value) }
    }
    // Cleared on both outcomes, since runCatching turns failures into a Result.
    busy.value = false
    result.onSuccess {
        pairedName.value = it
        askCode.value = false
    }
    result.exceptionOrNull()?.let { error.value = pairErrorText(it) }
}
