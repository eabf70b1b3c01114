package com.lanretro.sdk.ui

import com.lanretro.sdk.internal.ui.screens.feedbackDetails.FeedbackDetailsViewModel

// Collects navigation events until cancelled; the shared flow never completes.
internal suspend fun feedbackDetailsNavigation(
    viewModel: FeedbackDetailsViewModel,
    navigateBack: () -> Unit
) {
    // Ends only through cancellation, so launch it from a coroutine tied to the screen.
    viewModel.navigateBack.collect(DetailsNavigateBackCollector(navigateBack))
}
