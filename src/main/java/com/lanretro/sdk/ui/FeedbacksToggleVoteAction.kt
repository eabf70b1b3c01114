/*
 * Adapts the feedbacks list view model to a callback that toggles the vote on the given feedback
 * id.
 */
package com.lanretro.sdk.ui

import com.lanretro.sdk.internal.ui.screens.feedbacks.FeedbacksViewModel

internal class FeedbacksToggleVoteAction(
    private val viewModel: FeedbacksViewModel
) : (String) -> Unit {
    override fun invoke(feedbackId: String) = viewModel.toggleVote(feedbackId)
}
