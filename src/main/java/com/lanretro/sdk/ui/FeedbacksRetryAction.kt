/*
 * Adapts the feedbacks view model to a no-argument callback that calls retryFetchingFeedbacks.
 */
package com.lanretro.sdk.ui

import com.lanretro.sdk.internal.ui.screens.feedbacks.FeedbacksViewModel

internal class FeedbacksRetryAction(
    private val viewModel: FeedbacksViewModel
) : () -> Unit {
    override fun invoke() = viewModel.retryFetchingFeedbacks()
}
