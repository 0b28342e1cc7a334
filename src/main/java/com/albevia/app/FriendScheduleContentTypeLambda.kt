/*
 * Turns a per-item content-type function into one by index over items; unlike the key lambda, its
 * result may be null.
 */
package com.albevia.app

import org.json.JSONObject

private class FriendScheduleContentTypeLambda(
    private val contentType: (JSONObject) -> Any?,
    private val items: List<JSONObject>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
