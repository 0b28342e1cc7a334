/*
 * Maps a list index to its item's content type, which may be null.
 */
package com.albevia.app

private class ItemsContentType<T : Any>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
