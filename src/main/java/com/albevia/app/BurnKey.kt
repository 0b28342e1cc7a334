/*
 * Maps a mission to the list key "burn-<taskId>", distinct from EntryKey's "entry-" keys.
 */
package com.albevia.app

object BurnKey : (Mission) -> Any {

override fun invoke(it: Mission): Any = "burn-${it.taskId}"
}
