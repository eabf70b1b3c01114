package com.lanretro.sdk.ui

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Styles used by Fedo feedback screens.
 */
@Immutable
data class FedoFeedbackScreenStyle(
    val containerColor: Color,
) {
    internal companion object {
        val default: FedoFeedbackScreenStyle = FedoFeedbackScreenStyle(
            containerColor = Color.Transparent,
        )
    }
}

/**
 * Composition local for feedback screen style.
 */
val LocalFeedbackScreenStyle =
    compositionLocalOf<FedoFeedbackScreenStyle> {
        // Fallback when nothing provides a style. It uses a transparent container, not the theme
        // surface colour from FedoFeedbackScreenDefaults.style().
        FedoFeedbackScreenStyle.default
    }
