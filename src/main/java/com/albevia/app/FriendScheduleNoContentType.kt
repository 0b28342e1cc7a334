/*
 * Maps any argument to null, whatever its type or value.
 */
package com.albevia.app

private object FriendScheduleNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
