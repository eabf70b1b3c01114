/*
 * Adapts the details view model to a two-string callback that passes the comment id, then the new
 * content, to editComment.
 */
package com.lanretro.sdk.ui

import com.lanretro.sdk.internal.ui.screens.feedbackDetails.FeedbackDetailsViewModel

internal class EditCommentAction(
    private val viewModel: FeedbackDetailsViewModel
) : (String, String) -> Unit {
    override fun invoke(commentId: String, content: String) =
        viewModel.editComment(commentId, content)
}
