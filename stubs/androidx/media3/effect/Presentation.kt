// Stands in for androidx.media3.effect.Presentation (androidx.media3:media3-effect): the requested frame
// height, which the plain transcoder stand-in does not apply.
package androidx.media3.effect

class Presentation private constructor() {
    companion object {
        @JvmStatic fun createForHeight(height: Int) = Presentation()
    }
}
