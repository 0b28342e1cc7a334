package com.albevia.app

/** Content type lookup that gives every item the same (null) content type. */
@Suppress("ComplexCondition", "LongMethod", "MaxLineLength")
object FoodScreenItemContentTypeNull5 :
    kotlin.jvm.internal.Lambda<Any?>(
        1,
    ),
    (Any?) -> Any? {
    /**
     * The argument is ignored, so every input, including null, yields null.
     */
    @Suppress("UNUSED_PARAMETER") override fun invoke(p0: Any?): Any? = null
}
