/*
 * Adapts the details view model to a (String) -> Unit callback that sends the comment content to
 * submitComment.
 */
package com.lanretro.sdk.ui

import com.lanretro.sdk.internal.ui.screens.feedbackDetails.FeedbackDetailsViewModel

internal class SubmitCommentAction(
    private val viewModel: FeedbackDetailsViewModel
) : (String) -> Unit {
    override fun invoke(content: String) = viewModel.submitComment(content)
}
