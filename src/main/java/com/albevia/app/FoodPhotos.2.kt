package com.albevia.app

import android.graphics.Bitmap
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

/**
 * Shows the food photo behind [ref], loaded off the main thread, or a
 * restaurant icon while it loads or when it can't be read.
 */
@Composable
fun FoodPhoto(ref: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Keyed on ref, so a new ref cancels the old load and starts another; the read runs on the IO
    // dispatcher.
    val bitmap by produceState<Bitmap?>(initialValue = null, ref) {
        value = withContext(Dispatchers.IO) {
            // Any failure to read becomes null, so a missing or unreadable photo shows the icon
            // instead of crashing.
            runCatching { FoodPhotos.read(context, ref) }.getOrNull()
        }
    }
    Box(
        modifier = modifier.background(PanelLight),
        contentAlignment = Alignment.Center,
    ) {
        // The value is copied into a local because a delegated property cannot be smart-cast after
        // the null check.
        val current = bitmap
        if (current != null) {
            Image(
                bitmap = current.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            Icon(
                imageVector = FaIcons.Restaurant,
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                tint = Muted,
            )
        }
    }
}
