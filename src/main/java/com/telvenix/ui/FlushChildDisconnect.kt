package com.telvenix.ui

import android.content.Context
import com.telvenix.remote.ChildSync
import kotlinx.coroutines.CoroutineScope

/** Сбрасывает отложенное отключение через ChildSync; ошибки игнорируются. */
internal suspend fun CoroutineScope.flushChildDisconnect(context: Context) {
    // Failures are caught and dropped, so callers never see an exception from here.
    runCatching {
        ChildSync.flushDisconnect(context)
    }
}
