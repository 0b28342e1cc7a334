/*
 * Removes the dish photo by setting its path state to null.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class ClearPhotoAction(private val photo: MutableState<String?>) : () -> Unit {
    override fun invoke() = writeDishPhoto(photo, null)
}
