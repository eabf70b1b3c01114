package com.lanretro.sdk.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.compositionLocalOf

/**
 * Customizable slot components used by Fedo feedback screens.
 */
@Immutable
data class FedoFeedbackScreenSlots(
    val backButtonIcon: @Composable (() -> Unit)?,
) {
    internal companion object {
        val default: FedoFeedbackScreenSlots = FedoFeedbackScreenSlots(
            backButtonIcon = null,
        )
    }
}

/**
 * Composition local for feedback screen slots.
 */
val LocalFeedbackScreenSlots =
    compositionLocalOf<FedoFeedbackScreenSlots> {
        // Fallback when nothing provides slots. backButtonIcon is null here, unlike in
        // FedoFeedbackScreenDefaults.slots(), so readers must handle a missing icon.
        FedoFeedbackScreenSlots.default
    }
