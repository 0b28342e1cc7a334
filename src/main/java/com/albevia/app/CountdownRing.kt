/*
 * Renders a countdown ring with a centred label into a 256-pixel ARGB bitmap, which the widget
 * uses directly and CountRing caches via remember until an input or the fraction's thousandth
 * changes.
 */
package com.albevia.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/** Рисует кольцо отсчёта с подписью в центре в bitmap 256×256. */
internal fun ringImage(event: Countdown, label: String, fraction: Float): Bitmap {
    val n = 256
    val b = Bitmap.createBitmap(n, n, Bitmap.Config.ARGB_8888)
    val c = Canvas(b)
    val p = Paint(Paint.ANTI_ALIAS_FLAG)
    val r = n / 2f
    // Needs at least four colours: index 2 fills the disc, 1 strokes the thin ring, 0 the progress
    // arc and 3 the text.
    p.color = event.colors[2]; c.drawCircle(r, r, r - 5, p)
    p.style = Paint.Style.STROKE; p.strokeWidth = 3f; p.color = event.colors[1]
    c.drawCircle(r, r, r - 10, p)
    p.strokeWidth = 12f; p.color = event.colors[0]
    // The arc starts at twelve o'clock, so fraction 0.25 sweeps +90°, or −90° when
    // counterclockwise.
    c.drawArc(10f, 10f, n - 10f, n - 10f, -90f, 360f * fraction * if (event.clockwise) 1 else -1, false, p)
    p.style = Paint.Style.FILL; p.color = event.colors[3]; p.textAlign = Paint.Align.CENTER
    p.typeface = Typeface.create(event.font, Typeface.BOLD); p.textSize = 80f
    // Fits the label to 204 pixels, so one measuring 408 at size 80 drops to 40.
    if (p.measureText(label) > 204f) p.textSize *= 204f / p.measureText(label)
    if (event.shadow) p.setShadowLayer(4f, 0f, 3f, 0xFF000000.toInt())
    // Ascent is negative, so this shifts the baseline down to centre the glyphs vertically.
    c.drawText(label, r, r - (p.ascent() + p.descent()) / 2, p)
    return b
}

/** Живое кольцо: bitmap пересобирается только при смене параметров или шага доли в 0.001, не каждом кадре. */
@Composable
fun CountRing(event: Countdown, v: CountView, modifier: Modifier = Modifier) {
    // A fraction of 0.4567 keys as 456 and is drawn as 0.456.
    val image = remember(
        event.colors, event.font, event.shadow, event.clockwise, v.label,
        (v.fraction * 1_000).toInt()
    ) { ringImage(event, v.label, (v.fraction * 1_000).toInt() / 1_000f).asImageBitmap() }
    Image(bitmap = image, contentDescription = v.label, modifier = modifier)
}
