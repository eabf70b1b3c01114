package com.lanretro.sdk.internal.ui.screens.feedbacks.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Cached composable lambdas used by StateLoading.kt.
 */
internal object ComposableSingletonsStateLoading {

    /** Skeleton row content for lazy list items. */
    internal val skeletonItem: @Composable LazyItemScope.(index: Int) -> Unit = {
        FeedbackSkeletonItem()
    }

    /** Loading state with default arguments. */
    internal val loadingStatePreview: @Composable () -> Unit = {
        FeedbackLoadingState()
    }
}
