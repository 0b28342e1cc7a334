/*
 * Adapts a per-subscription key function into an index lookup over items.
 */
package com.albevia.app

private class ItemKeyLookup(
    private val key: (Subscription) -> Any,
    private val items: List<Subscription>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
