package com.lanretro.sdk.internal.core.internal

import com.lanretro.sdk.internal.core.ApiResult
import com.lanretro.sdk.internal.core.FedoCore
import com.lanretro.sdk.internal.core.internal.dto.CreateFeedbackCommentRequest
import com.lanretro.sdk.internal.core.models.FeedbackComment
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

/** Implementation of the [FedoCore] interface. */
internal class FedoCoreImpl constructor(
    private val fedoStore: FedoStore,
    private var boardUserToken: String,
) : FedoCore {

    override suspend fun createFeedbackComment(
        feedbackId: String,
        body: String,
    ): ApiResult<FeedbackComment> {
        // A blank token throws IllegalArgumentException here, before any request; the caller does
        // not get an ApiResult.
        require(boardUserToken.isNotBlank())
        val request = CreateFeedbackCommentRequest(body = body)
        // An invalid body returns ValidationError without any network call.
        val validation = request.validate()
        if (validation.isFailure) {
            return ApiResult.Failure.ValidationError(validation.exceptionOrNull()?.message ?: "request validation error")
        }
        val result: ApiResult<FeedbackComment> = try {
            val response = getClient().post(
                "feedbacks/$feedbackId/comments",
            ) {
                setBody(request)
                addBearerToken()
            }
            if (response.status.isSuccess()) {
                ApiResult.Success(response.body<FeedbackComment>())
            } else if (response.status == HttpStatusCode.Unauthorized || response.status == HttpStatusCode.Forbidden) {
                ApiResult.Failure.AuthError(response.bodyAsText())
            } else {
                ApiResult.Failure.HttpError(response.status.value, response.bodyAsText())
            }
        } catch (e: ClientRequestException) {
            // Same 401/403 split as above, for when the client throws on 4xx instead of returning
            // the response.
            if (e.response.status == HttpStatusCode.Unauthorized || e.response.status == HttpStatusCode.Forbidden) {
                ApiResult.Failure.AuthError(e.message)
            } else {
                ApiResult.Failure.HttpError(e.response.status.value, e.message)
            }
        } catch (e: ConnectTimeoutException) {
            ApiResult.Failure.NetworkError(e)
        } catch (e: Exception) {
            ApiResult.Failure.NetworkError(e)
        }
        // The local store changes only after the server accepted the comment, never on failure.
        if (result is ApiResult.Success) {
            fedoStore.upsertComment(feedbackId, result.data)
        }

        return result
    }

}
