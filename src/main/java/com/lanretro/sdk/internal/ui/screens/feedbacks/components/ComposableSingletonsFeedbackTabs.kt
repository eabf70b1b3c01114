package com.lanretro.sdk.internal.ui.screens.feedbacks.components

import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Cached composable lambdas used by FeedbackTabs.kt.
 */
internal object ComposableSingletonsFeedbackTabs {

    /** Divider in the outline-variant colour. */
    internal val divider: @Composable () -> Unit = {
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    }
}
