/*
 * Fourteen named cues for app events, with no data attached.
 */
package com.albevia.app

enum class Cue { TAP, NAVIGATE, OPEN, CLOSE, COMPLETE, SKIP, UNDO, SAVE, ON, OFF, LEVEL, ACHIEVEMENT, SNOOZE, ERROR }
