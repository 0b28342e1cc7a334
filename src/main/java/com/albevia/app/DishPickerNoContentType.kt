package com.albevia.app

// Default content type for list items: every item shares the same (null) type.
internal object DishPickerNoContentType : (Any) -> Nothing? {
    /**
     * The Nothing? return type means this can only ever return null.
     */
    override fun invoke(item: Any): Nothing? = null
}
