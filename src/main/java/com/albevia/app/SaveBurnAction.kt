/*
 * Saves a burn value for its fixed mission, keyed by day and task id, then closes the editor.
 */
package com.albevia.app

import androidx.compose.runtime.MutableState

internal class SaveBurnAction(
    private val repo: Repository,
    private val m: Mission,
    private val burnEditor: MutableState<Mission?>,
) : (Int?) -> Unit {
    override fun invoke(it: Int?) {
        repo.setMissionBurn(m.day, m.taskId, it)
        burnEditor.value = null
    }
}
