/*
 * Opens the image picker only while loading is false, so taps made during a photo import are
 * ignored.
 */
package com.albevia.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class PhotoPickerGuardAction(
    private val picker: ManagedActivityResultLauncher<String, Uri?>,
    private val loading: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (!readDishLoading(loading)) picker.launch("image/*")
    }
}

private fun readDishLoading(loading: MutableState<Boolean>): Boolean = loading.value
