/*
 * Repeat options for a task, each carrying a user-facing label.
 */
package com.albevia.app

enum class Cadence(val label: String) { ONCE("Без повторения"), WEEK("Раз в неделю"), MONTH("Раз в месяц"), YEAR("Раз в год") }
