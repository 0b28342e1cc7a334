package com.albevia.app

internal class DishPickerItemKey(
    private val key: (Dish) -> Any,
    private val items: List<Dish>,
) : (Int) -> Any {
    /**
     * The index must be valid for items, otherwise this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
