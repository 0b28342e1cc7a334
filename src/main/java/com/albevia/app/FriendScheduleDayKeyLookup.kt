/*
 * Turns a per-entry key function into one by index over items.
 */
package com.albevia.app

private class FriendScheduleDayKeyLookup(
    private val key: (NutritionDay) -> Any,
    private val items: List<NutritionDay>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
