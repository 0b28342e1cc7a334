package com.albevia.app

// Default content type for list items: none.
private object NullContentType : (Any?) -> Nothing? {
    /**
     * Identical to ItemsNoContentType: returns null for any item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
