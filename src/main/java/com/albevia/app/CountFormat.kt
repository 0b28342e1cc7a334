/*
 * Ways a count can be presented, each with a user-facing label.
 */
package com.albevia.app

enum class CountFormat(val label: String) {
    SHORT("Кратко"),
    DAYS("В днях"),
    WEEKS("В неделях")
}
