package com.lanretro.sdk.internal.core.internal

import com.lanretro.sdk.internal.core.ApiResult
import com.lanretro.sdk.internal.core.FedoCore
import com.lanretro.sdk.internal.core.internal.dto.UpdateBoardUserRequest
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

class FedoCoreImpl : FedoCore {

    // Validates the request, sends it with the bearer token, and maps the
    // response or any failure to an ApiResult.
    override suspend fun updateUser(
        id: String,
        displayName: String?,
        email: String?,
        properties: Map<String, String>?
    ): ApiResult<Unit> {
        val request = UpdateBoardUserRequest(
            id = id,
            displayName = displayName,
            email = email,
            properties = properties
        )

        val validate = request.validate()
        // A failed validation returns here, before any network call; a null exception message
        // falls back to a fixed text.
        validate.exceptionOrNull()?.let { e ->
            return ApiResult.Failure.ValidationError(e.message ?: "request validation error")
        }

        return try {
            val res = getClient().put("board-users") {
                addBearerToken(this)
                setBody(request)
            }

            // This handles non-2xx responses the client returns without throwing. 401 and 403
            // become AuthError, other statuses HttpError with the body text.
            if (!res.status.isSuccess()) {
                return when (res.status) {
                    HttpStatusCode.Unauthorized, HttpStatusCode.Forbidden ->
                        ApiResult.Failure.AuthError(res.bodyAsText())
                    else -> ApiResult.Failure.HttpError(res.status.value, res.bodyAsText())
                }
            }

            res.body<Unit>()
            ApiResult.Success(Unit)
        } catch (e: ClientRequestException) {
            val s = e.response.status
            if (s == HttpStatusCode.Unauthorized || s == HttpStatusCode.Forbidden) {
                ApiResult.Failure.AuthError(e.message)
            } else {
                ApiResult.Failure.HttpError(s.value, e.message)
            }
        } catch (e: ConnectTimeoutException) {
            ApiResult.Failure.NetworkError(e)
        } catch (e: Exception) {
            ApiResult.Failure.NetworkError(e)
        }
    }
}
