package com.lanretro.sdk.internal.core.internal

import com.lanretro.sdk.internal.core.ApiResult
import com.lanretro.sdk.internal.core.FedoCore
import com.lanretro.sdk.internal.core.internal.dto.UpdateFeedbackRequest
import com.lanretro.sdk.internal.core.models.Feedback
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

// The feedback update call: it checks the token and the request, sends the PUT,
// maps any failure to an ApiResult, and stores a successful feedback.
// Members used here but declared elsewhere in this class:
//   private fun getClient(): HttpClient
//   private fun HttpRequestBuilder.addBearerToken()
internal class FedoCoreImpl private constructor(
    private val fedoStore: FedoStore,
    private var boardUserToken: String
) : FedoCore {

    @Suppress("TooGenericExceptionCaught")
    override suspend fun updateFeedback(
        id: String,
        title: String,
        body: String,
    ): ApiResult<Feedback> {
        // require throws IllegalArgumentException before the try, so a blank token reaches the
        // caller as an exception, not as an ApiResult.
        require(boardUserToken.isNotBlank())
        val request = UpdateFeedbackRequest(title = title, body = body)
        // A request that fails validation returns before any network call; a null message falls
        // back to fixed text.
        request.validate().onFailure {
            return ApiResult.Failure.ValidationError(it.message ?: "request validation error")
        }
        val result: ApiResult<Feedback> = try {
            val response: HttpResponse = getClient().request {
                method = HttpMethod.Put
                url("feedbacks/$id")
                setBody(request)
                addBearerToken()
            }

            when {
                response.status.isSuccess() -> {
                    ApiResult.Success(response.body<Feedback>())
                }

                response.status == HttpStatusCode.Unauthorized ||
                        response.status == HttpStatusCode.Forbidden -> {
                    ApiResult.Failure.AuthError(response.bodyAsText())
                }

                else -> {
                    ApiResult.Failure.HttpError(
                        code = response.status.value,
                        message = response.bodyAsText()
                    )
                }
            }
        } catch (e: ClientRequestException) {
            // Reached when the client throws on 4xx responses; the same 401/403 versus other-code
            // split applies, using the exception message as text.
            when (e.response.status) {
                HttpStatusCode.Unauthorized,
                HttpStatusCode.Forbidden,
                    -> ApiResult.Failure.AuthError(e.message)

                else -> ApiResult.Failure.HttpError(
                    code = e.response.status.value,
                    message = e.message
                )
            }
        } catch (e: ConnectTimeoutException) {
            ApiResult.Failure.NetworkError(e)
        } catch (e: Exception) {
            // Any other failure, including a body that cannot be read as Feedback, is reported as
            // NetworkError.
            ApiResult.Failure.NetworkError(e)
        }

        (result as? ApiResult.Success<Feedback>)
            ?.data
            ?.let { fedoStore.upsertFeedback(it) }

        // Only a Success was stored; failures leave fedoStore unchanged.
        return result
    }

}
