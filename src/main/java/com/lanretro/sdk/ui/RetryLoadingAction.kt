/*
 * Adapts the details view model to a no-argument callback that calls retryLoading.
 */
package com.lanretro.sdk.ui

import com.lanretro.sdk.internal.ui.screens.feedbackDetails.FeedbackDetailsViewModel

internal class RetryLoadingAction(
    private val viewModel: FeedbackDetailsViewModel
) : () -> Unit {
    override fun invoke() = viewModel.retryLoading()
}
