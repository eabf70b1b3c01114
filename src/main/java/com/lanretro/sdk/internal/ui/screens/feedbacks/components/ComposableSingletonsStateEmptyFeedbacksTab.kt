package com.lanretro.sdk.internal.ui.screens.feedbacks.components

import androidx.compose.runtime.Composable
import com.lanretro.sdk.internal.core.models.FeedbackStatus

/**
 * Cached composable lambdas used by StateEmptyFeedbacksTab.kt.
 */
internal object ComposableSingletonsStateEmptyFeedbacksTab {

    /** Empty state for the unfiltered list. */
    internal val emptyAllPreview: @Composable () -> Unit = {
        FeedbackEmptyState(filter = FeedbackFilter.All, onCreateFeedback = {})
    }

    /** Empty state for the closed-status filter. */
    internal val emptyClosedPreview: @Composable () -> Unit = {
        FeedbackEmptyState(
            filter = FeedbackFilter.ByStatus(FeedbackStatus.closed),
            onCreateFeedback = {},
        )
    }
}
