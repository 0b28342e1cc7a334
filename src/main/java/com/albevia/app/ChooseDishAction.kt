/*
 * Binds one dish to the choose callback, so invoking passes that dish.
 */
package com.albevia.app

internal class ChooseDishAction(
    private val onChoose: (Dish) -> Unit,
    private val dish: Dish,
) : () -> Unit {
    override fun invoke() = onChoose(dish)
}
