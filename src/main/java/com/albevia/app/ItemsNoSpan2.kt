package com.albevia.app

// Default content type for list items: none.
private object ItemsNoSpan2 : (Any?) -> Nothing? {
    /**
     * Identical to ItemsNoSpan: returns null for any item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
