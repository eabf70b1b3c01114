package com.lanretro.sdk.internal.core.internal

import com.lanretro.sdk.internal.core.ApiResult
import com.lanretro.sdk.internal.core.FedoCore
import com.lanretro.sdk.internal.core.internal.dto.CreateBoardUserRequest
import com.lanretro.sdk.internal.core.internal.dto.CreateBoardUserResponse
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

/**
 * Internal implementation of [FedoCore].
 *
 * NOT part of the public API — do not reference this class directly.
 */
internal class FedoCoreImpl(
    private val config: ResolvedCoreConfig
) : FedoCore {

    /** Token of the board user. Set by [createUser]. */
    private var boardUserToken: String = ""

    override suspend fun createUser(
        id: String,
        anonymous: Boolean,
        displayName: String?,
        email: String?,
        properties: Map<String, String>?
    ): ApiResult<String> {
        val request = CreateBoardUserRequest(
            id = id,
            anonymous = anonymous,
            displayName = displayName,
            email = email,
            properties = properties
        )
        request.validate().onFailure {
            // Returns from createUser before any network call, because onFailure is inline and
            // allows a non-local return.
            return ApiResult.Failure.ValidationError(it.message ?: "request validation error")
        }

        val result = safeCall {
            val res = client.post("board-users") {
                headers.append("X-API-Key", config.apiKey)
                attributes.put(SkipAuthRetry, true)   // do not retry this call on 401
                setBody(request)
            }
            // Non-2xx responses that come back without an exception are mapped here with the same
            // 401/403 rule that safeCall applies to ClientRequestException.
            if (!res.status.isSuccess()) {
                val body = res.bodyAsText()
                // Exits only the lambda, so this failure becomes safeCall's result.
                return@safeCall when (res.status) {
                    HttpStatusCode.Unauthorized,
                    HttpStatusCode.Forbidden -> ApiResult.Failure.AuthError(body)
                    else -> ApiResult.Failure.HttpError(res.status.value, body)
                }
            }
            // A body that fails to deserialize throws, and the generic catch turns it into a
            // NetworkError.
            ApiResult.Success(res.body<CreateBoardUserResponse>())
        }

        return when (result) {
            is ApiResult.Success -> {
                // The token is stored only on success, so a failed call leaves any earlier token
                // in place.
                boardUserToken = result.data.token
                ApiResult.Success(result.data.token)
            }
            is ApiResult.Failure -> result
        }
    }

    /**
     * Wraps [block] in a try/catch and maps exceptions to [ApiResult] failures.
     *
     * - [ClientRequestException] with 401/403 → [ApiResult.Failure.AuthError]
     * - [ClientRequestException] with other status → [ApiResult.Failure.HttpError]
     * - [ConnectTimeoutException] / connection issues → [ApiResult.Failure.NetworkError]
     * - Any other exception → [ApiResult.Failure.NetworkError]
     */
    private inline fun <T> safeCall(block: () -> ApiResult<T>): ApiResult<T> = try {
        block()
    } catch (e: ClientRequestException) {
        // The message comes from the exception here, while the inline path uses the response body
        // text.
        when (e.response.status) {
            HttpStatusCode.Unauthorized,
            HttpStatusCode.Forbidden -> ApiResult.Failure.AuthError(e.message)
            else -> ApiResult.Failure.HttpError(e.response.status.value, e.message)
        }
    } catch (e: ConnectTimeoutException) {
        ApiResult.Failure.NetworkError(e)
    } catch (e: Exception) {
        ApiResult.Failure.NetworkError(e)
    }
}
