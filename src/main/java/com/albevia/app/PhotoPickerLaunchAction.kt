package com.albevia.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class PhotoPickerLaunchAction(
    private val picker: ManagedActivityResultLauncher<String, Uri?>,
) : () -> Unit {
    override fun invoke() {
        // This MIME filter lets the picker accept any image subtype.
        picker.launch("image/*")
    }
}
