/*
 * Copies a picked image into app-private storage as a downscaled JPEG with a random UUID name,
 * then loads such refs back as bitmaps. import returns the bare file name, which callers keep as
 * the photo ref. read resolves a ref either to a bundled "example:N" asset or, through file(), to
 * a stored file. FoodPhoto calls read on the IO dispatcher whenever ref changes and shows an icon
 * in place of anything it cannot load.
 */
package com.albevia.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Saving food photos: an image uri → one bounded JPEG in app storage. */
object FoodPhotos {
    /**
     * mkdirs runs on every call, so the directory exists before import writes to it.
     */
    private fun dir(c: Context) = File(c.filesDir, "food-photos").also { it.mkdirs() }

    /** Only our own UUID refs resolve to files — no path traversal. */
    private fun file(c: Context, ref: String) =
        if (Regex("[a-f0-9-]{36}\\.jpg").matches(ref)) File(dir(c), ref) else null

    /** Decode [uri] bounded (~1024px) + copy into storage; returns the ref. */
    fun import(c: Context, uri: Uri): String {
        val bmp: Bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val src = ImageDecoder.createSource(c.contentResolver, uri)
            ImageDecoder.decodeBitmap(src) { dec, info, _ ->
                val s = minOf(1.0, 1024.0 / maxOf(info.size.width, info.size.height))
                // maxOf(1, …) keeps each side at least one pixel for extreme aspect ratios.
                dec.setTargetSize(
                    maxOf(1, (info.size.width * s).toInt()),
                    maxOf(1, (info.size.height * s).toInt()),
                )
                // Software bitmap: required to read pixels back for JPEG compress.
                dec.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
            }
        } else {
            // The first pass reads only the image dimensions, without decoding pixels.
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            c.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
            // A stream that cannot be opened or read leaves the width at 0, and require then
            // throws IllegalArgumentException.
            require(opts.outWidth > 0 && opts.outHeight > 0) { "Изображение не удалось прочитать" }
            val sample = BitmapFactory.Options().apply {
                inSampleSize = 1
                // The sample doubles until the longest side divided by it is at most 2048. For a
                // 6000px side the steps are 6000, then 3000, then 1500, so inSampleSize ends at 4.
                while (maxOf(opts.outWidth, opts.outHeight) / inSampleSize > 2048) inSampleSize *= 2
            }
            // A fresh stream is opened because the bounds pass consumed the first one.
            val raw = c.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, sample)
            } ?: error("Не удалось открыть фото")
            // Apply the embedded EXIF orientation so the stored JPEG is upright.
            val orientation = c.contentResolver.openInputStream(uri)?.use {
                ExifInterface(it)
                    .getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL,
                    )
            } ?: ExifInterface.ORIENTATION_NORMAL
            // The orientation transform is set first, and the scale is appended after it; the
            // scale is uniform, so the order does not change the output size.
            val m = Matrix()
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> m.setRotate(90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> m.setRotate(180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> m.setRotate(-90f)
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> m.setScale(-1f, 1f)
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> m.setScale(1f, -1f)
                ExifInterface.ORIENTATION_TRANSPOSE -> { m.setRotate(90f); m.postScale(-1f, 1f) }
                ExifInterface.ORIENTATION_TRANSVERSE -> { m.setRotate(-90f); m.postScale(-1f, 1f) }
            }
            // Exact downscale to the 1024px cap (inSampleSize steps are 2×).
            val s = minOf(1f, 1024f / maxOf(raw.width, raw.height))
            m.postScale(s, s)
            // The !== check keeps raw alive when createBitmap hands back the same object instead
            // of a new one.
            Bitmap.createBitmap(raw, 0, 0, raw.width, raw.height, m, true)
                .also { if (it !== raw) raw.recycle() }
        }
        // UUID.toString gives 36 lowercase hex digits and hyphens, so the name always matches
        // file()'s pattern and the !! below cannot fail.
        val name = "${UUID.randomUUID()}.jpg"
        val out = file(c, name)!!
        // Don't leave a partial file behind if writing fails.
        try {
            FileOutputStream(out).use {
                // check turns a false result from compress into an IllegalStateException, which
                // the catch handles like a write error by deleting the file.
                check(bmp.compress(Bitmap.CompressFormat.JPEG, 88, it))
            }
        } catch (e: Exception) {
            out.delete()
            throw e
        } finally {
            // The bitmap is recycled on both success and failure, so it is never used after import
            // returns.
            bmp.recycle()
        }
        // The returned ref is the bare file name, not a path, so it only resolves again through
        // file().
        return name
    }

    /** Bounded decode of a stored photo (or a bundled example). */
    @Throws(IOException::class)
    fun read(c: Context, ref: String?): Bitmap? {
        if (ref == null) return null
        // A sample size of 2 halves each side, so a stored 1024×768 photo decodes as 512×384.
        val opts = BitmapFactory.Options().apply { inSampleSize = 2 }
        if (ref.startsWith("example:")) {
            val n = ref.substringAfter(':').toIntOrNull()
            // Only "example:1" to "example:4" are served. For example "example:3" opens
            // food/example-3.jpg, while "example:7" or "example:x" returns null.
            if (n !in 1..4) return null
            return c.assets.open("food/example-${ref.substringAfter(':')}.jpg").use {
                BitmapFactory.decodeStream(it, null, opts)
            }
        }
        // A ref that fails the name pattern, or a file that no longer exists, gives null;
        // decodeFile also returns null for unreadable data.
        return file(c, ref)?.takeIf { it.isFile }?.let { BitmapFactory.decodeFile(it.path, opts) }
    }
}

/**
 * Shows the food photo behind [ref], loaded off the main thread, or a
 * restaurant icon while it loads or when it can't be read.
 */
@Composable
fun FoodPhoto(ref: String?, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The producer restarts whenever ref changes, and the state is not reset, so the previous
    // image stays on screen until the new load finishes.
    val bitmap by produceState<Bitmap?>(initialValue = null, ref) {
        value = withContext(Dispatchers.IO) {
            // runCatching turns any failure, such as an IOException from a missing asset, into
            // null, so the placeholder icon is shown.
            runCatching { FoodPhotos.read(context, ref) }.getOrNull()
        }
    }
    Box(
        modifier = modifier.background(PanelLight),
        contentAlignment = Alignment.Center,
    ) {
        // The value is copied to a local so it can be smart-cast; a delegated property cannot be.
        val current = bitmap
        if (current != null) {
            // matchParentSize makes the image take the Box's size, which the caller sets through
            // modifier, and Crop fills that area, trimming the overflow.
            Image(
                bitmap = current.asImageBitmap(),
                contentDescription = "Фото",
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            // The icon appears when ref is null, while loading, and after any failed read.
            Icon(
                imageVector = FaIcons.restaurant,
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                tint = Muted,
            )
        }
    }
}
