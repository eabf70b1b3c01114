/*
 * Adapts the details view model to a no-argument callback that calls its toggleVote, which is
 * passed no feedback id.
 */
package com.lanretro.sdk.ui

import com.lanretro.sdk.internal.ui.screens.feedbackDetails.FeedbackDetailsViewModel

internal class ToggleVoteAction(
    private val viewModel: FeedbackDetailsViewModel
) : () -> Unit {
    override fun invoke() = viewModel.toggleVote()
}
