package com.telvenix.remote

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.min

/**
 * Готовит фото-доказательство к отправке. Ужимаем: по длинной стороне не больше [SIDE],
 * JPEG, и не больше [MAX] байт.
 *
 * EXIF-ориентацию "вшиваем" поворотом пикселей.
 */
object ProofPhotos {

    private const val SIDE = 1280
    private const val MAX = 550_000  // байт готового JPEG

    /** Байты готового JPEG или null, если фото не открылось или не влезло в лимит. */
    fun fromUri(ctx: Context, uri: Uri): ByteArray? = runCatching {
        val cr = ctx.contentResolver

        // Сначала только размеры — так большой оригинал не окажется весь в памяти.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        cr.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, bounds) }

        // Уменьшаем при декодировании по степени двойки, пока сторона остаётся не меньше SIDE.
        var sample = 1
        // Halves while the halved long side still reaches SIDE, so decoding keeps at least SIDE
        // pixels. Example: 5000 px gives sample 2 (5000/4 = 1250 < 1280), decoding to 2500.
        while (max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= SIDE) sample *= 2

        val decoded = cr.openInputStream(uri)!!.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        }!!
        // Opens a fresh stream because the earlier ones are used up. An unreadable EXIF means no
        // rotation.
        val rotation = runCatching {
            cr.openInputStream(uri)!!.use { ExifInterface(it).rotationDegrees }
        }.getOrDefault(0)
        // Never above 1, so small photos are not enlarged. Example: 2500 px gives 0.512.
        val scale = min(1f, SIDE.toFloat() / max(decoded.width, decoded.height))

        val turned = Bitmap.createBitmap(
            decoded, 0, 0, decoded.width, decoded.height,
            Matrix().apply { postScale(scale, scale); postRotate(rotation.toFloat()) }, true)

        // Tries qualities 85, 70, 55, 40 and 25, stopping early once the result fits MAX.
        var quality = 85
        var bytes: ByteArray
        do {
            bytes = ByteArrayOutputStream().also { turned.compress(Bitmap.CompressFormat.JPEG, quality, it) }
                .toByteArray()
            quality -= 15
        } while (bytes.size > MAX && quality > 20)
        // Null when even quality 25 is over MAX.
        bytes.takeIf { it.size <= MAX }
    }.getOrNull()
}
