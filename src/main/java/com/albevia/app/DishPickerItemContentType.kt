package com.albevia.app

internal class DishPickerItemContentType(
    private val contentType: (Dish) -> Any?,
    private val items: List<Dish>,
) : (Int) -> Any? {
    /**
     * Maps a list index back to its dish, with the same index rule as the key lookup.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
