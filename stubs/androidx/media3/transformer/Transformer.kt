// Stands in for androidx.media3.transformer (androidx.media3:media3-transformer): Transformer, its Builder
// and Listener, EditedMediaItem, Effects, Composition, ExportResult and ExportException. A plain stand-in
// for the video transcoder: it writes the input through unchanged on a worker thread and reports
// completion or failure to the listeners on the looper that started it.
package androidx.media3.transformer

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import java.io.File
import kotlin.concurrent.thread

/** The effects are not applied by this stand-in. */
class Effects(audioProcessors: List<Any>, videoEffects: List<Any>)

class EditedMediaItem private constructor(val mediaItem: MediaItem) {
    class Builder(private val mediaItem: MediaItem) {
        fun setEffects(effects: Effects) = this
        fun build() = EditedMediaItem(mediaItem)
    }
}

class Composition internal constructor()
class ExportResult internal constructor()
class ExportException internal constructor(cause: Throwable) : Exception(cause.message, cause)

class Transformer private constructor(private val context: Context, private val listeners: List<Listener>) {
    interface Listener {
        fun onCompleted(composition: Composition, exportResult: ExportResult) {}
        fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) {}
    }

    class Builder(private val context: Context) {
        private val listeners = ArrayList<Listener>()
        fun setVideoMimeType(mimeType: String) = this
        fun setAudioMimeType(mimeType: String) = this
        fun addListener(listener: Listener) = apply { listeners += listener }
        fun build() = Transformer(context, listeners.toList())
    }

    @Volatile private var cancelled = false

    fun start(item: EditedMediaItem, path: String) {
        val looper = Handler(Looper.myLooper() ?: error("Transformer needs a Looper thread"))
        val composition = Composition()
        thread(name = "Transformer") {
            val error = try {
                context.contentResolver.openInputStream(item.mediaItem.uri)!!.use { input -> File(path).outputStream().use { input.copyTo(it) } }
                null
            } catch (e: Exception) { ExportException(e) }
            looper.post {
                if (!cancelled) listeners.forEach {
                    if (error == null) it.onCompleted(composition, ExportResult()) else it.onError(composition, ExportResult(), error)
                }
            }
        }
    }

    fun cancel() { cancelled = true }
}
