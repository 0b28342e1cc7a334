// Stands in for android.graphics.Bitmap.asImageBitmap() of androidx.compose.ui.graphics (Android): the
// pixels are copied into a Skia image.
package androidx.compose.ui.graphics

import android.graphics.Bitmap
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo
import java.nio.ByteBuffer
import java.nio.ByteOrder

fun Bitmap.asImageBitmap(): ImageBitmap {
    val argb = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }
    val bytes = ByteBuffer.allocate(argb.size * 4).order(ByteOrder.LITTLE_ENDIAN).apply { asIntBuffer().put(argb) }.array()
    return Image.makeRaster(ImageInfo(width, height, ColorType.BGRA_8888, ColorAlphaType.UNPREMUL), bytes, width * 4)
        .toComposeImageBitmap()
}
