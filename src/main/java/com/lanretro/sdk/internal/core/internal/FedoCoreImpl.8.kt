package com.lanretro.sdk.internal.core.internal

import com.lanretro.sdk.internal.core.ApiResult
import com.lanretro.sdk.internal.core.FedoCore
import com.lanretro.sdk.internal.core.internal.dto.CreateFeedbackRequest
import com.lanretro.sdk.internal.core.models.Feedback
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.call.body
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

internal class FedoCoreImpl(
    private val fedoStore: FedoStore,
) : FedoCore {

    private var boardUserToken: String = ""

    // Sends a feedback request to the server, maps the response or any failure
    // to an ApiResult, and stores a successful feedback locally.
    override suspend fun createFeedback(
        title: String,
        body: String
    ): ApiResult<Feedback> {
        // Throws IllegalArgumentException when the token is blank; this runs outside the try
        // below, so callers get the exception rather than an ApiResult, and nothing is sent.
        require(boardUserToken.isNotBlank())
        val request = CreateFeedbackRequest(title = title, body = body)
        val validation = request.validate()
        val validationError = validation.exceptionOrNull()
        // Invalid input returns before any network call.
        if (validationError != null) {
            return ApiResult.Failure.ValidationError(
                validationError.message ?: "request validation error",
            )
        }
        val result: ApiResult<Feedback> = try {
            val httpResponse = getClient().post("feedbacks") {
                setBody(request)
                addBearerToken(this)
            }
            if (httpResponse.status.isSuccess()) {
                ApiResult.Success(httpResponse.body<Feedback>())
            } else {
                when (httpResponse.status) {
                    HttpStatusCode.Unauthorized,
                    HttpStatusCode.Forbidden -> {
                        ApiResult.Failure.AuthError(httpResponse.bodyAsText())
                    }

                    else -> ApiResult.Failure.HttpError(
                        httpResponse.status.value,
                        httpResponse.bodyAsText()
                    )
                }
            }
        } catch (exception: ClientRequestException) {
            when (exception.response.status) {
                HttpStatusCode.Unauthorized,
                HttpStatusCode.Forbidden -> {
                    ApiResult.Failure.AuthError(exception.message)
                }

                else -> ApiResult.Failure.HttpError(
                    exception.response.status.value,
                    exception.message
                )
            }
        } catch (exception: ConnectTimeoutException) {
            ApiResult.Failure.NetworkError(exception)
        } catch (exception: Exception) {
            ApiResult.Failure.NetworkError(exception)
        }
        // Only a Success is stored, so failed calls leave the store unchanged; an exception from
        // the store escapes this method.
        if (result is ApiResult.Success) {
            fedoStore.upsertFeedback(result.data)
        }
        return result
    }
}
