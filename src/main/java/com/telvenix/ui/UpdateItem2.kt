/*
 * Suspends while Updater.update runs with the given Context, inside a coroutine.
 */
package com.telvenix.ui

import android.content.Context
import com.telvenix.remote.Updater

private suspend fun updateItem2(ctx: Context) {
    Updater.update(ctx)
}
