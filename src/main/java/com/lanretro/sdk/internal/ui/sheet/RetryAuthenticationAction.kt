/*
 * A no-argument function object that forwards each call to the feedback editor view model's
 * retryAuthentication.
 */
package com.lanretro.sdk.internal.ui.sheet

import com.lanretro.sdk.internal.ui.screens.feedbackEditor.FeedbackEditorViewModel

internal class RetryAuthenticationAction(
    private val viewModel: FeedbackEditorViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.retryAuthentication()
}
