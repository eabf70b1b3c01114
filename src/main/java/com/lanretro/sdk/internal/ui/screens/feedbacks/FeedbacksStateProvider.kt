/*
 * Supplies Compose previews with one sample of each screen state, covering both an empty and a
 * filled feedback list.
 */
package com.lanretro.sdk.internal.ui.screens.feedbacks

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import com.lanretro.sdk.internal.previewFeedbackItems

internal class FeedbacksStateProvider : PreviewParameterProvider<FeedbacksState> {
    /**
     * Previews follow this order: loading, error, empty success, then populated success.
     */
    override val values: Sequence<FeedbacksState> = sequenceOf(
        FeedbacksState.Loading,
        FeedbacksState.Error("something went wrong"),
        FeedbacksState.Success(emptyList()),
        FeedbacksState.Success(previewFeedbackItems)
    )
}
