/*
 * Maps any argument to null, whatever its type or value.
 */
package com.albevia.app

private object FriendScheduleNullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
