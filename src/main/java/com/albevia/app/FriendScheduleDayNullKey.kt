/*
 * Returns null for any argument, whatever its type.
 */
package com.albevia.app

private object FriendScheduleDayNullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
