/*
 * Immutable value holding a label, a fraction, an end time and a seconds count.
 */
package com.albevia.app

import java.time.ZonedDateTime

data class CountView(
    val label: String,
    val fraction: Float,
    val end: ZonedDateTime,
    val seconds: Long
)
