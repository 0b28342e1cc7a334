package com.albevia.app

import androidx.compose.runtime.staticCompositionLocalOf

/** No default: screens built without a sound engine fail fast. */
val LocalSounds = staticCompositionLocalOf<SoundFx> {
    // Reading this without a provider throws, so missing wiring surfaces immediately.
    error("Sound engine is required")
}
