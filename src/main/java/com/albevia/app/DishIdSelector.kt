/*
 * Maps each dish to its id, typed as Any, for use as a key.
 */
package com.albevia.app

internal object DishIdSelector : (Dish) -> Any {
    override fun invoke(dish: Dish): Any = dish.id
}
