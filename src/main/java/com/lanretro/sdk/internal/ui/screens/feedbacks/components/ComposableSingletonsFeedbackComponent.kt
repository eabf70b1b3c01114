package com.lanretro.sdk.internal.ui.screens.feedbacks.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lanretro.sdk.internal.previewFeedbackItems

/**
 * Cached composable lambdas used by FeedbackComponent.kt.
 */
internal object ComposableSingletonsFeedbackComponent {

    /** "You" label in the small label style. */
    internal val youLabel: @Composable () -> Unit = {
        Text(
            text = "You",
            style = MaterialTheme.typography.labelSmall
        )
    }

    /** Feedback list filled with the preview items and no-op callbacks. */
    internal val feedbackListPreview: @Composable () -> Unit = {
        FeedbackLazyList(
            previewFeedbackItems,
            { _ -> },
            {}
        )
    }
}
