package com.albevia.app

// Default content type for list items: none.
private object ItemsNoContentType : (Any?) -> Nothing? {
    /**
     * The item is ignored, so every item gets the same null type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
