/*
 * Adapts the feedbacks view model to a no-argument callback that calls refreshFetchFeedbacks.
 */
package com.lanretro.sdk.ui

import com.lanretro.sdk.internal.ui.screens.feedbacks.FeedbacksViewModel

internal class FeedbacksRefreshAction(
    private val viewModel: FeedbacksViewModel
) : () -> Unit {
    override fun invoke() = viewModel.refreshFetchFeedbacks()
}
