/*
 * Turns a per-item content-type function into one by index over items; unlike the key lookup, its
 * result may be null.
 */
package com.albevia.app

import org.json.JSONObject

private class FriendScheduleContentTypeLookup(
    private val contentType: (JSONObject) -> Any?,
    private val items: List<JSONObject>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
