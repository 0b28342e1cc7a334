/*
 * Adapts a per-subscription content-type function into an index lookup over items.
 */
package com.albevia.app

private class ItemContentTypeLookup(
    private val contentType: (Subscription) -> Any?,
    private val items: List<Subscription>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
