package com.lanretro.sdk.internal.core.internal

import com.lanretro.sdk.internal.core.ApiResult
import com.lanretro.sdk.internal.core.FedoCore
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpMethod

internal class FedoCoreImpl(
    private val fedoStore: FedoStore,
): FedoCore {

    private var boardUserToken: String = ""

    override suspend fun deleteFeedback(id: String): ApiResult<Unit> {
        // A blank token throws IllegalArgumentException instead of returning a failure, and this
        // check runs before the id is validated.
        require(boardUserToken.isNotBlank())

        return when {
            // A blank id returns a failure without sending any request or touching the store.
            id.isBlank() -> ApiResult.Failure.ValidationError(message = "invalid feedback id")
            else -> execute<Unit> {
                getClient().request {
                    method = HttpMethod.Delete
                    url("feedbacks/$id")
                    addBearerToken()
                    method = HttpMethod.Delete
                }
            }.also {
                // Drop the locally stored copy only once the server confirmed the deletion
                if (it is ApiResult.Success) {
                    fedoStore.deleteFeedback(id = id)
                }
            }
        }
    }
}
