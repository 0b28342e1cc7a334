/*
 * Builds a list key from the first dish's id; an empty list throws.
 */
package com.albevia.app

internal object DishesKey : (List<Dish>) -> Any {
    override fun invoke(it: List<Dish>): Any = "dishes-${it.first().id}"
}
