/*
 * Fetches the schedule for an id with a GET request and parses the UTF-8 response body as one JSON
 * object; a body that is not a JSON object throws.
 */
package com.albevia.app

import android.content.Context
import com.garlaren.together.AppHttp
import org.json.JSONObject
import kotlin.text.Charsets

internal suspend fun fetchFriendSchedule(c: Context, id: String) = JSONObject(
    String(
        AppHttp.request(c, "/schedule/$id", "GET", null, null),
        Charsets.UTF_8
    )
)
