package com.albevia.app

/**
 * Only plays the save cue. It stores nothing and changes no state.
 */
private class SaveCueAction(
    private val sounds: SoundFx,
) : () -> Unit {
    override fun invoke() {
        sounds.play(Cue.SAVE)
    }
}
