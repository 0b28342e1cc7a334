/*
 * Maps a nutrition entry to the string form of its day.
 */
package com.albevia.app

private object FriendScheduleDayKey : (NutritionDay) -> String {
    override fun invoke(it: NutritionDay): String = it.day.toString()
}
