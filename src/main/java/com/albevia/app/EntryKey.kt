/*
 * Maps a food entry to the list key "entry-<id>", distinct from BurnKey's "burn-" keys.
 */
package com.albevia.app

object EntryKey : (FoodEntry) -> Any {

override fun invoke(it: FoodEntry): Any = "entry-${it.id}"
}
