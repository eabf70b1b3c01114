package com.lanretro.sdk.internal.core.internal

import androidx.compose.runtime.internal.StabilityInferred
import com.lanretro.sdk.internal.core.ApiResult
import com.lanretro.sdk.internal.core.FedoCore
import com.lanretro.sdk.internal.core.internal.dto.AuthenticateUserReq
import com.lanretro.sdk.internal.core.internal.dto.AuthenticateUserResp
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json

@StabilityInferred(parameters = 0)
class FedoCoreImpl(
    private val config: ResolvedCoreConfig,
) : FedoCore {

    /**
     * Lazily created HttpClient, cached for connection reuse.
     */
    private val client by lazy {
        HttpClient {
            // Lets setBody serialize the request and body() decode AuthenticateUserResp.
            install(ContentNegotiation) { json(json) }
        }
    }

    // Boardusers
    private lateinit var boardUserToken: String

    override suspend fun authenticateUser(id: String): ApiResult<String> {
        // authenticate user against FEDO server
        val payload = AuthenticateUserReq(id)
        // An invalid request returns ValidationError before any network call, with a fixed message
        // when the error carries none.
        payload.validate().fold(
            onSuccess = {
                // do nothing
            },
            onFailure = { error ->
                return ApiResult.Failure.ValidationError(error.message ?: "request validation error")
            })

        val result = try {
            val res = client.post("board-users/authenticate") {
                headers {
                    append("X-API-Key", config.apiKey)
                }
                setBody(payload)
            }
            // 401 and 403 become AuthError; every other non-2xx status becomes HttpError with its
            // code and body text.
            if (!res.status.isSuccess()) {
                if (res.status == HttpStatusCode.Unauthorized || res.status == HttpStatusCode.Forbidden) {
                    ApiResult.Failure.AuthError(res.bodyAsText())
                } else {
                    ApiResult.Failure.HttpError(res.status.value, res.bodyAsText())
                }

            } else {
                ApiResult.Success(res.body<AuthenticateUserResp>())
            }

        } catch (e: ClientRequestException) {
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
        // Only a successful response stores the token; any failure is returned as is and leaves
        // boardUserToken unchanged, still uninitialized if no call has ever succeeded.
        return when (result) {
            is ApiResult.Success -> {
                // important: set the returned token
                boardUserToken = result.data.token
                // return the token
                ApiResult.Success(result.data.token)
            }

            is ApiResult.Failure -> result
        }
    }

}
