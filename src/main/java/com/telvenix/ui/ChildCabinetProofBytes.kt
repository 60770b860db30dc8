package com.telvenix.ui

import android.content.Context
import android.net.Uri
import com.telvenix.remote.ProofPhotos

/** Байты фото-доказательства по Uri. */
internal fun proofBytes(ctx: Context, uri: Uri): ByteArray? =
    ProofPhotos.fromUri(ctx, uri)
