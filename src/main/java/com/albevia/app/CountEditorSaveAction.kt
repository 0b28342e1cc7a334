/*
 * Hands the countdown captured at construction to the save callback.
 */
package com.albevia.app

internal class CountEditorSaveAction(
    private val save: (Countdown) -> Unit,
    private val countdown: Countdown,
) : () -> Unit {
    override fun invoke() {
        save(countdown)
    }
}
