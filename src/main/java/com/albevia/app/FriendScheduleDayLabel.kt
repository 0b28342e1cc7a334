/*
 * Maps a nutrition entry to the string form of its day.
 */
package com.albevia.app

private object FriendScheduleDayLabel : (NutritionDay) -> String {
    override fun invoke(it: NutritionDay): String = it.day.toString()
}
