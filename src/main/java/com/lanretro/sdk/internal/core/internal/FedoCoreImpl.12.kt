package com.lanretro.sdk.internal.core.internal

import com.lanretro.sdk.internal.core.ApiResult
import com.lanretro.sdk.internal.core.FedoCore
import com.lanretro.sdk.internal.core.models.FeedbackComment
import io.ktor.client.request.get
import io.ktor.client.request.url

internal class FedoCoreImpl(
    private val fedoStore: FedoStore,
    private var boardUserToken: String
) : FedoCore {

    // --- Get Comments ---
    override suspend fun fetchFeedbackComments(feedbackId: String): ApiResult<List<FeedbackComment>> {
        // A blank token throws IllegalArgumentException before any request is sent.
        require(boardUserToken.isNotBlank())
        val result = execute<List<FeedbackComment>> {
            getClient().get {
                url("feedbacks/$feedbackId/comments")
                addBearerToken(this)
            }
        }
        // Cache the loaded comments for this feedback item
        if (result is ApiResult.Success) {
            // Failures skip this, so whatever was cached earlier for this feedback is left
            // untouched by this call.
            fedoStore.setComments(feedbackId, result.data)
        }
        return result
    }

}
