/*
 * Three reporting period choices, each carrying a Russian display label.
 */
package com.albevia.app

enum class Period(val label: String) { DAY("День"), WEEK("Неделя"), MONTH("Месяц") }
