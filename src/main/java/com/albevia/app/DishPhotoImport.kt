/*
 * Imports a picked image for a dish without blocking the caller's thread, and reports progress
 * through Compose state. importDishPhoto sets loading and clears the old error. It then copies the
 * Uri through FoodPhotos.import on the IO dispatcher and stores the returned path as the photo.
 * Any exception leaves the photo unchanged and sets the error message instead.
 */
package com.albevia.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importDishPhoto(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    context: Context,
    uri: Uri,
    photo: MutableState<String?>,
) {
    writeDishLoading(loading, true)
    writeDishError(error, null)
    try {
        val path = withContext(Dispatchers.IO) { FoodPhotos.import(context, uri) }
        writeDishPhoto(photo, path)
    } catch (_: Exception) {
        writeDishError(error, "Не удалось открыть фото. Выбери другое изображение.")
    } finally {
        // This reset is in finally so that a failed import still clears loading, which
        // PhotoPickerGuardAction checks before opening the picker.
        writeDishLoading(loading, false)
    }
}

private fun writeDishLoading(loading: MutableState<Boolean>, value: Boolean) {
    loading.value = value
}

private fun writeDishError(error: MutableState<String?>, value: String?) {
    error.value = value
}

internal fun writeDishPhoto(photo: MutableState<String?>, value: String?) {
    photo.value = value
}
