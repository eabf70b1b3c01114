package com.lanretro.sdk.internal.core.internal

import com.lanretro.sdk.internal.core.ApiResult
import com.lanretro.sdk.internal.core.FedoCore
import com.lanretro.sdk.internal.core.internal.dto.CreateFeedbackCommentRequest
import com.lanretro.sdk.internal.core.models.FeedbackComment
import io.ktor.client.request.put
import io.ktor.client.request.setBody

class FedoCoreImpl : FedoCore {
    private val fedoStore = FedoStore()
    private var boardUserToken: String = ""

    /**
     * Update a comment body for the given feedback.
     *
     * @param feedbackId Feedback ID.
     * @param commentId Comment ID.
     * @param body New comment body.
     * @return ApiResult with updated [FeedbackComment].
     */
    override suspend fun updateFeedbackComment(
        feedbackId: String,
        commentId: String,
        body: String,
    ): ApiResult<FeedbackComment> {
        // A blank token throws IllegalArgumentException here rather than returning an
        // ApiResult.Failure.
        require(boardUserToken.isNotBlank())
        val request =
            CreateFeedbackCommentRequest(
                body = body,
            )
        // Invalid bodies are rejected before any network call; a null exception message falls back
        // to fixed text.
        val validationError = request.validate().exceptionOrNull()
        if (validationError != null) {
            return ApiResult.Failure.ValidationError(validationError.message ?: "request validation error")
        }
        return execute<FeedbackComment> {
            getClient().put("feedbacks/$feedbackId/comments/$commentId") {
                setBody(request)
                addBearerToken()
            }
        }.also { result ->
            if (result is ApiResult.Success) {
                // The store changes only on Success, so a failed update leaves any cached comment
                // as it was.
                fedoStore.upsertComment(feedbackId, result.data)
            }
        }
    }
}
