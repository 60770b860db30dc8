/*
 * Applies an avatar choice through ChildSync without blocking the main thread.
 */
package com.telvenix.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import com.telvenix.remote.ChildSync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateAvatar(ctx: Context, id: String, avatarRev: MutableIntState) {
    withContext(Dispatchers.IO) { ChildSync.setAvatar(ctx, id) }
    // Bumped only after setAvatar returns, so an exception there leaves the revision unchanged.
    avatarRev.intValue++
}
