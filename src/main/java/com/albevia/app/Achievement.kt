/*
 * Immutable value bundling an achievement's title, description, symbol and earned flag.
 */
package com.albevia.app

data class Achievement(val title: String, val description: String, val symbol: String, val earned: Boolean)
