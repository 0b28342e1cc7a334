package com.albevia.app

/** Maps a list index to the key of the item at that index. */
@Suppress("ComplexCondition", "LongMethod", "MaxLineLength")
class FoodScreenItemKey2(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : kotlin.jvm.internal.Lambda<Any?>(1),
    (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException if index is outside items; key receives the item.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
