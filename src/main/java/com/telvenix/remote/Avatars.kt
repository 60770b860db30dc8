/*
 * Turns a picked image into a square 256-pixel JPEG, or null. It reads the image's bounds, decodes
 * a power-of-two downsample, reads the EXIF rotation, then centre-crops, scales, rotates and
 * compresses. The uri is opened three times.
 */
package com.telvenix.remote

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import kotlin.math.min

/** Downscales and crops a picked photo to the square JPEG a profile avatar
 *  becomes. */
object Avatars {
    private const val SIZE = 256

    /** Largest encoded avatar; anything bigger yields null. */
    const val MAX_BYTES = 100_000

    /**
     * Any failure, such as a null stream, a failed decode or an oversized result, yields null
     * through runCatching.
     */
    fun fromUri(ctx: Context, uri: Uri): ByteArray? = runCatching {
        val resolver = ctx.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        // For a 3000×2000 photo, 2000/2 and 2000/4 are both at least 256 but 2000/8 is not. The
        // sample becomes 4, so the decode is about 750×500.
        while (min(bounds.outWidth, bounds.outHeight) / (sample * 2) >= SIZE) sample *= 2
        val opts = BitmapFactory.Options().apply { inSampleSize = sample }
        val bmp = resolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, opts) }!!
        val rotation = resolver.openInputStream(uri)!!.use { stream ->
            ExifInterface(stream).rotationDegrees
        }
        val edge = min(bmp.width, bmp.height)
        val matrix = Matrix().apply {
            postScale(SIZE.toFloat() / edge, SIZE.toFloat() / edge)
            postRotate(rotation.toFloat())
        }
        // The crop takes the centred edge×edge square. The matrix then scales it to SIZE and
        // applies the EXIF rotation.
        val square = Bitmap.createBitmap(
            bmp, (bmp.width - edge) / 2, (bmp.height - edge) / 2, edge, edge, matrix, true
        )
        ByteArrayOutputStream().also { square.compress(Bitmap.CompressFormat.JPEG, 85, it) }
            .toByteArray()
            .takeIf { it.size <= MAX_BYTES }
    }.getOrNull()
}
