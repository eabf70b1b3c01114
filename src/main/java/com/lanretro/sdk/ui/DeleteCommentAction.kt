/*
 * Adapts the details view model to a (String) -> Unit callback, passing each comment id to
 * deleteComment.
 */
package com.lanretro.sdk.ui

import com.lanretro.sdk.internal.ui.screens.feedbackDetails.FeedbackDetailsViewModel

internal class DeleteCommentAction(
    private val viewModel: FeedbackDetailsViewModel
) : (String) -> Unit {
    override fun invoke(commentId: String) = viewModel.deleteComment(commentId)
}
