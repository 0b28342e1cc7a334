/*
 * Returns null for any argument, whatever its type.
 */
package com.albevia.app

private object FriendScheduleDayNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
