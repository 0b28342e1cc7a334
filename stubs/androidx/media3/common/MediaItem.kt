// Stands in for androidx.media3.common (androidx.media3:media3-common): MediaItem.fromUri and the MimeTypes
// the app names, for the plain transcoder stand-in in androidx.media3.transformer.
package androidx.media3.common

import android.net.Uri

class MediaItem private constructor(internal val uri: Uri) {
    companion object {
        @JvmStatic fun fromUri(uri: Uri) = MediaItem(uri)
    }
}

object MimeTypes {
    const val VIDEO_H264 = "video/avc"
    const val VIDEO_MP4 = "video/mp4"
    const val AUDIO_AAC = "audio/mp4a-latm"
}
