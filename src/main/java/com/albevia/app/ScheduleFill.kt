/*
 * Paints a faint bar behind the content across the given fraction of its width, and nothing when
 * progress is negative.
 */
package com.albevia.app

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size

fun Modifier.scheduleFill(progress: Float): Modifier = drawBehind {
    if (progress >= 0f) drawRect(lime.copy(alpha = .12f), size = Size(size.width * progress, size.height))
}
