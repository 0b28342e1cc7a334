package com.albevia.app

/** Maps a list index to the content type of the item at that index. */
@Suppress("ComplexCondition", "LongMethod", "MaxLineLength")
class FoodScreenItemContentType15(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : kotlin.jvm.internal.Lambda<Any?>(1),
    (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException if index is outside items; contentType receives the item
     * itself.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
