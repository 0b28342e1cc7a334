/*
 * Holds ring color themes of four ARGB colors each; a new Countdown defaults to the first theme.
 */
package com.albevia.app

/**
 * The literals are Long because 0xFF-prefixed values exceed Int, so toInt wraps them into signed
 * Int colors.
 */
val ringThemes = listOf(
    listOf(0xFFB5E882L, 0xFF44573BL, 0x00000000L, 0xFFF3F8EEL),
    listOf(0xFF04A7CEL, 0xFF244966L, 0x00000000L, 0xFFFFFFFFL),
    listOf(0xFFB9A5F1L, 0xFF4A405FL, 0xFF211F2AL, 0xFFFFF8FFL),
    listOf(0xFFEFA18DL, 0xFF61433FL, 0xFF27201FL, 0xFFFFF7EFL),
).map { theme -> theme.map { it.toInt() } }
