/*
 * Adapts the details view model to a no-argument callback that forwards each call to
 * deleteFeedback.
 */
package com.lanretro.sdk.ui

import com.lanretro.sdk.internal.ui.screens.feedbackDetails.FeedbackDetailsViewModel

internal class DeleteFeedbackAction(
    private val viewModel: FeedbackDetailsViewModel
) : () -> Unit {
    override fun invoke() = viewModel.deleteFeedback()
}
