/*
 * Adapts the details view model to a no-argument callback that calls refresh.
 */
package com.lanretro.sdk.ui

import com.lanretro.sdk.internal.ui.screens.feedbackDetails.FeedbackDetailsViewModel

internal class RefreshAction(
    private val viewModel: FeedbackDetailsViewModel
) : () -> Unit {
    override fun invoke() = viewModel.refresh()
}
