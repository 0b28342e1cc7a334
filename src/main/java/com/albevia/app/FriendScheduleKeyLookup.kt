/*
 * Turns a per-item key function into one by index, reading the item at that index from items.
 */
package com.albevia.app

import org.json.JSONObject

private class FriendScheduleKeyLookup(
    private val key: (JSONObject) -> Any,
    private val items: List<JSONObject>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
