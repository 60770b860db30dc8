/*
 * Passes the JPEG bytes, which may be null, to ChildSync on the IO dispatcher.
 */
package com.telvenix.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import com.telvenix.remote.ChildSync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updatePhoto(ctx: Context, jpeg: ByteArray?, avatarRev: MutableIntState) {
    withContext(Dispatchers.IO) { ChildSync.setPhoto(ctx, jpeg) }
    // This is the same counter updateAvatar bumps, so photo and avatar changes advance one shared
    // revision.
    avatarRev.intValue++
}
