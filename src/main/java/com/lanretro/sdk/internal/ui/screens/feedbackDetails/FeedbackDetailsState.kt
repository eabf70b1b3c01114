/*
 * Models a screen state as Loading, Success or Error. Each helper returns a new state instead of
 * mutating: on Success it copies one field, and otherwise it starts a default Success.
 */
package com.lanretro.sdk.internal.ui.screens.feedbackDetails

import com.lanretro.sdk.internal.core.models.FeedbackComment

sealed class FeedbackDetailsState {
    object Loading : FeedbackDetailsState()

    /**
     * The defaults let the non-Success branches set only one field.
     */
    data class Success(
        val comments: List<FeedbackComment> = listOf(),
        val refreshing: Boolean = false,
        val sendingComment: Boolean = false,
    ) : FeedbackDetailsState()

    data class Error(val message: String) : FeedbackDetailsState()

    // Non-success states are replaced by a fresh Success carrying the new value.
    fun update(comments: List<FeedbackComment>): FeedbackDetailsState = when (this) {
        is Success -> copy(comments = comments)
        else -> Success(comments = comments)
    }

    /**
     * For example, Error("x").update(refreshing = true) yields Success(comments = empty,
     * refreshing = true).
     */
    fun update(refreshing: Boolean): FeedbackDetailsState = when (this) {
        is Success -> copy(refreshing = refreshing)
        else -> Success(refreshing = refreshing)
    }

    fun setSendingComment(value: Boolean): FeedbackDetailsState = when (this) {
        is Success -> copy(sendingComment = value)
        else -> Success(sendingComment = value)
    }
}
