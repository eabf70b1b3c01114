package com.lanretro.sdk.ui

import com.lanretro.sdk.internal.ui.screens.feedbackEditor.FeedbackEditorViewModel

// Collects navigation events until cancelled; the shared flow never completes.
internal suspend fun feedbackEditorNavigation(
    viewModel: FeedbackEditorViewModel,
    navigateBack: () -> Unit
) {
    // Ends only through cancellation; run it from a coroutine scoped to the editor.
    viewModel.navigateBack.collect(EditorNavigateBackCollector(navigateBack))
}
