package com.telvenix.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.telvenix.remote.Avatars
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Turn a picked photo into avatar JPEG bytes off the main thread and hand them to [onPhoto];
 * on failure sets [failed].
 */
internal suspend fun pickChildAvatarPhoto(
    onPhoto: (ByteArray) -> Unit,
    ctx: Context,
    uri: Uri,
    failed: MutableState<Boolean>,
) {
    val jpeg = withContext(Dispatchers.IO) { Avatars.fromUri(ctx, uri) }
    // A null result from Avatars.fromUri is the only failure signal; failed is only ever set true
    // here, never cleared.
    if (jpeg != null) onPhoto(jpeg) else failed.value = true
}
