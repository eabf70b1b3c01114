package com.lanretro.sdk.internal.core.internal

import com.lanretro.sdk.internal.core.ApiResult
import com.lanretro.sdk.internal.core.FedoCore
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

internal class FedoCoreImpl(
    private val fedoStore: FedoStore
) : FedoCore {

    /**
     * Empty until assigned, so token-protected calls fail the require check before then.
     */
    private var boardUserToken: String = ""
    override suspend fun deleteFeedbackComment(feedbackId: String, commentId: String): ApiResult<Unit> {
        // This check runs outside the try, so a blank token throws IllegalArgumentException to the
        // caller rather than returning an ApiResult.
        require(boardUserToken.isNotBlank())
        val apiResult = try {
            val res = getClient().request {
                method = HttpMethod.Delete
                url("feedbacks/$feedbackId/comments/$commentId")
                    addBearerToken(this)

            }

            when (res.status.isSuccess()) {
                true -> ApiResult.Success(res.body<Unit>())
                false -> when (res.status) {
                    // Both 401 and 403 become AuthError; other non-2xx codes keep their numeric
                    // status in HttpError.
                    HttpStatusCode.Unauthorized, HttpStatusCode.Forbidden ->
                        ApiResult.Failure.AuthError(res.bodyAsText())
                    else -> ApiResult.Failure.HttpError(res.status.value, res.bodyAsText())
                }
            }
        } catch (e: ClientRequestException) {
            // 4xx 응답 예외 처리
            when (e.response.status) {
                // With response validation on, a 4xx arrives as this exception instead of a
                // returned status, so it is mapped the same way as above.
                HttpStatusCode.Unauthorized, HttpStatusCode.Forbidden -> ApiResult.Failure.AuthError(e.message)
                else -> ApiResult.Failure.HttpError(e.response.status.value, e.message)
            }
        } catch (e: ConnectTimeoutException) {
            ApiResult.Failure.NetworkError(e)
        } catch (e: Exception) {
            // Anything else, including a body that fails to parse, is reported as NetworkError.
            ApiResult.Failure.NetworkError(e)
        }

        // The local copy is removed only after the server confirms the delete, so any failure
        // leaves the store unchanged.
        if (apiResult is ApiResult.Success) {
            fedoStore.deleteComment(feedbackId, commentId)
        }
        return apiResult

    }

    private fun addBearerToken(builder: HttpRequestBuilder) {
        builder.headers.append(HttpHeaders.Authorization, "Bearer $boardUserToken")
    }

    /**
     * Being inline and reified lets body<T>() deserialize to the caller's type.
     */
    private suspend inline fun <reified T> execute(
        crossinline block: suspend () -> HttpResponse
    ): ApiResult<T> = try {
        val res = block()
        when (res.status.isSuccess()) {
            true  -> ApiResult.Success(res.body<T>())
            false -> when (res.status) {
                HttpStatusCode.Unauthorized, HttpStatusCode.Forbidden ->
                    ApiResult.Failure.AuthError(res.bodyAsText())
                else -> ApiResult.Failure.HttpError(res.status.value, res.bodyAsText())
            }
        }
    } catch (e: ClientRequestException) {
        // 4xx 응답 예외 처리
        when (e.response.status) {
            HttpStatusCode.Unauthorized, HttpStatusCode.Forbidden ->
                ApiResult.Failure.AuthError(e.message)
            else -> ApiResult.Failure.HttpError(e.response.status.value, e.message)
        }
    } catch (e: ConnectTimeoutException) {
        ApiResult.Failure.NetworkError(e)
    } catch (e: Exception) {
        ApiResult.Failure.NetworkError(e)
    }
}
