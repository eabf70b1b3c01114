/*
 * Models the feedbacks screen as loading, a loaded list with a refreshing flag, or an error
 * message.
 */
package com.lanretro.sdk.internal.ui.screens.feedbacks

import com.lanretro.sdk.internal.core.models.Feedback

internal sealed class FeedbacksState {
    object Loading : FeedbacksState()
    data class Success(
        val feedbacks: List<Feedback>,
        val refreshing: Boolean = false
    ) : FeedbacksState()

    data class Error(val message: String) : FeedbacksState()

    /**
     * From Success, copy keeps the current refreshing flag; from Loading or Error, the new Success
     * starts with refreshing set to false.
     */
    fun update(feedbacks: List<Feedback>): FeedbacksState =
        when (this) {
            is Success -> copy(feedbacks = feedbacks)
            else -> Success(feedbacks = feedbacks)
        }
}
