package com.albevia.app

/**
 * Only plays the save cue, as a preview at the volume just stored. It stores nothing and changes
 * no state.
 */
internal class SaveCueAction(
    private val sounds: SoundFx,
) : () -> Unit {
    override fun invoke() {
        sounds.play(Cue.SAVE)
    }
}
