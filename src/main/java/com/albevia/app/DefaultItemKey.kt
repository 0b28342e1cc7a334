package com.albevia.app

private object DefaultItemKey : (Any?) -> Any? {
    /**
     * Ignores the index and always yields null, so there is no custom key.
     */
    override fun invoke(index: Any?): Any? {
        return null
    }
}
