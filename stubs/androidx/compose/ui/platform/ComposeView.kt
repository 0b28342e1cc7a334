// Stands in for androidx.compose.ui.platform.ComposeView and the Android-only composition locals
// LocalContext and LocalView (androidx.compose.ui:ui for Android): an android.view.View hosting Compose
// through Compose Multiplatform's ImageComposeScene, which does the composing, layout and drawing.
package androidx.compose.ui.platform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.snapshots.ObserverHandle
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.Dispatchers
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.ImageInfo
import java.nio.ByteBuffer
import java.nio.ByteOrder

val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }
val LocalView = staticCompositionLocalOf<View> { error("CompositionLocal LocalView not present") }

/**
 * The scene is as big as the view (px, density from the resources); before the first layout, as the
 * display. Its effects run on the main looper. Tests read [scene]: semanticsOwners, render(nanos).
 */
class ComposeView(context: Context) : View(context) {
    lateinit var scene: ImageComposeScene
        private set
    private var content: @Composable () -> Unit = {}
    private var writes: ObserverHandle? = null
    private var size = 0 to 0

    fun setContent(content: @Composable () -> Unit) {
        this.content = content
        if (::scene.isInitialized) scene.close()
        val w = if (width > 0) width else resources.displayMetrics.widthPixels
        val h = if (height > 0) height else resources.displayMetrics.heightPixels
        size = w to h
        scene = ImageComposeScene(w, h, Density(resources.displayMetrics.density), Dispatchers.Main.immediate) {
            CompositionLocalProvider(LocalContext provides context, LocalView provides this) { this.content() }
        }
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (w > 0 && h > 0 && size != (w to h) && ::scene.isInitialized) setContent(content)
    }

    // A state written outside composition (a click, an effect's timer) asks for a new frame.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        writes = Snapshot.registerGlobalWriteObserver { postInvalidate() }
    }

    override fun onDetachedFromWindow() {
        writes?.dispose()
        super.onDetachedFromWindow()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val type = when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> PointerEventType.Press
            MotionEvent.ACTION_MOVE -> PointerEventType.Move
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> PointerEventType.Release
            else -> return true
        }
        scene.sendPointerEvent(type, Offset(event.x, event.y), timeMillis = event.eventTime, type = PointerType.Touch)
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        if (!::scene.isInitialized) return
        val image = scene.render(SystemClock.uptimeMillis() * 1_000_000)
        val bitmap = org.jetbrains.skia.Bitmap().apply { allocPixels(image.imageInfo); image.readPixels(this) }
        val bytes = bitmap.readPixels(ImageInfo(image.width, image.height, ColorType.BGRA_8888, ColorAlphaType.UNPREMUL))!!
        val argb = IntArray(image.width * image.height)
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(argb)
        canvas.drawBitmap(Bitmap.createBitmap(argb, image.width, image.height, Bitmap.Config.ARGB_8888), 0f, 0f, null)
        if (scene.hasInvalidations()) postInvalidateOnAnimation()
    }
}
