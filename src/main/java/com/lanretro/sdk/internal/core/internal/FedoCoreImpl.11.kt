package com.lanretro.sdk.internal.core.internal

import com.lanretro.sdk.internal.core.ApiResult
import com.lanretro.sdk.internal.core.FedoCore
import io.ktor.client.request.post

// This file is an excerpt of FedoCoreImpl. It shows the feedback vote toggle,
// which stores the change, sends the vote request and reports the outcome.
// Members used here, declared in other parts of the class:
//   private fun getClient(): HttpClient
//   private fun HttpRequestBuilder.addBearerToken()
//   private suspend inline fun <reified T> execute(block: suspend () -> HttpResponse): ApiResult<T>
class FedoCoreImpl(private val fedoStore: FedoStore) : FedoCore {

    override suspend fun toggleFeedbackVote(feedbackId: String): ApiResult<Unit> {
        // A blank id throws IllegalArgumentException before the store is changed.
        require(feedbackId.isNotBlank())

        // Optimistische UI-Aktualisierung
        fedoStore.toggleFeedbackVote(feedbackId)

        val result: ApiResult<Unit> = execute {
            getClient().post("feedbacks/$feedbackId/vote") {
                addBearerToken()
            }
        }

        // Bei Fehler: optimistische Änderung rückgängig machen
        if (result is ApiResult.Failure) {
            // A second toggle flips the stored vote back to its prior state, so the store matches
            // the server again; the Failure is still returned.
            fedoStore.toggleFeedbackVote(feedbackId)
        }

        return result
    }

}
