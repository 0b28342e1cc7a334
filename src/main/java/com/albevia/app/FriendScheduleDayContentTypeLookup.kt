/*
 * Turns a per-entry content-type function into one by index over items; null results pass through.
 */
package com.albevia.app

private class FriendScheduleDayContentTypeLookup(
    private val contentType: (NutritionDay) -> Any?,
    private val items: List<NutritionDay>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
