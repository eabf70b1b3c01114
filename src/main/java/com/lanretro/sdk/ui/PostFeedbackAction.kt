/*
 * Adapts the editor view model to a two-string callback that passes the title first, then the
 * description, to postFeedback.
 */
package com.lanretro.sdk.ui

import com.lanretro.sdk.internal.ui.screens.feedbackEditor.FeedbackEditorViewModel

internal class PostFeedbackAction(
    private val viewModel: FeedbackEditorViewModel
) : (String, String) -> Unit {
    override fun invoke(title: String, description: String) =
        viewModel.postFeedback(title, description)
}
