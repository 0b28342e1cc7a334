/*
 * Looks up the item at an index and returns its key.
 */
package com.albevia.app

private class ItemsKey<T : Any>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
