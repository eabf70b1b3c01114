package com.lanretro.sdk.internal.core.internal

import com.lanretro.sdk.internal.core.ApiResult
import com.lanretro.sdk.internal.core.FedoCore
import com.lanretro.sdk.internal.core.internal.dto.MergeBoardUserReq
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

internal class FedoCoreImpl : FedoCore {


    // Validates the token, posts it to the board-users merge endpoint and
    // maps the outcome to an ApiResult.
    override suspend fun mergeUser(
        sourceBoardUserToken: String
    ): ApiResult<Unit> {
        val request =
            MergeBoardUserReq(
                sourceBoardUserToken
            )
        // Invalid input returns before any client is built or request is sent, and a null
        // exception message falls back to fixed text.
        request.validate().onFailure {
            val message = it.message ?: "request validation error"
            return ApiResult.Failure.ValidationError(message)
        }
        try {
            val client = getClient()
            val response = client.post("board-users/merge") {
                addBearerToken()
                setBody(request)
            }
            if (response.status.isSuccess()) {
                return ApiResult.Success(response.body<Unit>())
            } else {
                // Both 401 and 403 map to AuthError; any other non-2xx keeps its numeric status in
                // HttpError.
                if (response.status == HttpStatusCode.Unauthorized ||
                    response.status == HttpStatusCode.Forbidden
                ) {
                    return ApiResult.Failure.AuthError(response.bodyAsText())
                } else {
                    return ApiResult.Failure.HttpError(response.status.value, response.bodyAsText())
                }
            }
        } catch (e: ClientRequestException) {
            // Reached only when the client throws on 4xx responses instead of returning them;
            // applies the same 401/403 split as the status check above.
            return if (e.response.status == HttpStatusCode.Unauthorized ||
                e.response.status == HttpStatusCode.Forbidden
            ) {
                ApiResult.Failure.AuthError(e.message)
            } else {
                ApiResult.Failure.HttpError(e.response.status.value, e.message)
            }
        } catch (e: ConnectTimeoutException) {
            return ApiResult.Failure.NetworkError(e)
        } catch (e: Exception) {
            return ApiResult.Failure.NetworkError(e)
        }
    }
}
