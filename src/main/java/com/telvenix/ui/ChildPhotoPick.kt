/*
 * Turns a picked image URI into avatar JPEG bytes off the main dispatcher. The bytes are then
 * stored for the child, or a failure flag is raised when there are none.
 */
package com.telvenix.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.telvenix.remote.Avatars
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Взять фото ребёнка: Avatars готовит JPEG в фоне, репозиторий ставит его аватаркой. */
private suspend fun childPhotoPick(
    repo: FamilyRepository, child: ChildState, context: Context,
    uri: Uri, photoFailed: MutableState<Boolean>,
) {
    // withContext runs the conversion on the IO dispatcher, then resumes on the caller's
    // dispatcher for the repository call.
    val jpeg = withContext(Dispatchers.IO) { Avatars.fromUri(context, uri) }
    // A null result only sets photoFailed to true, which is never reset here, and exceptions from
    // setAvatar reach the caller.
    if (jpeg != null) repo.setAvatar(child.id, jpeg)
    else photoFailed.value = true
}
