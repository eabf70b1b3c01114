package com.lanretro.sdk.internal.core.internal

import com.lanretro.sdk.internal.core.ApiResult
import com.lanretro.sdk.internal.core.FedoCore
import com.lanretro.sdk.internal.core.models.Feedback
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

internal class FedoCoreImpl(
    private val fedoStore: FedoStore
) : FedoCore {

    private var boardUserToken: String = ""

    companion object Endpoints {
        private const val FEEDBACK_ENDPOINT = "feedbacks"
    }

    // Requests the feedbacks with the bearer token, maps failures to ApiResult values
    // and stores the list on success.
    override suspend fun fetchFeedbacks(): ApiResult<List<Feedback>> {
        // A blank token throws IllegalArgumentException before any request; it sits outside the
        // try, so callers get the exception, not an ApiResult.
        require(boardUserToken.isNotBlank())

        val result = try {
            getClient().get {
                url(Endpoints.FEEDBACK_ENDPOINT)
                addBearerToken(this)
            }.let { response ->
                if (!response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.Unauthorized,
                        HttpStatusCode.Forbidden -> ApiResult.Failure.AuthError(
                            message = response.bodyAsText()
                        )
                        else -> ApiResult.Failure.HttpError(
                            code = response.status.value,
                            message = response.bodyAsText()
                        )
                    }
                } else {
                    ApiResult.Success(response.body<List<Feedback>>())
                }
            }
        } catch (e: ClientRequestException) {
            // Reached when the client throws on 4xx responses. The status check in let covers
            // clients that return them instead, and both paths map 401 and 403 to AuthError.
            when (e.response.status) {
                HttpStatusCode.Unauthorized,
                HttpStatusCode.Forbidden -> ApiResult.Failure.AuthError(
                    message = e.message
                )
                else -> ApiResult.Failure.HttpError(
                    code = e.response.status.value,
                    message = e.message
                )
            }
        } catch (e: ConnectTimeoutException) {
            ApiResult.Failure.NetworkError(e)
        } catch (e: Exception) {
            // Any other failure, including a body that cannot be read as a feedback list, becomes
            // NetworkError.
            ApiResult.Failure.NetworkError(e)
        }

        // Failures leave the previously stored feedbacks unchanged.
        if (result is ApiResult.Success) {
            fedoStore.setFeedbacks(result.data)
        }

        return result
    }

}
