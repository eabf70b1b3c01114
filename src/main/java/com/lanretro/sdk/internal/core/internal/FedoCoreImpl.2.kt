package com.lanretro.sdk.internal.core.internal

import com.lanretro.sdk.internal.core.FedoCore
import com.lanretro.sdk.internal.core.FedoTokenProvider
import com.lanretro.sdk.internal.core.models.Feedback
import com.lanretro.sdk.internal.core.models.FeedbackComment
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import kotlinx.coroutines.flow.StateFlow

class FedoCoreImpl(
  private val config: ResolvedCoreConfig,
  private val tokenProvider: FedoTokenProvider,
  httpClientEngine: HttpClientEngine? = null,
) : FedoCore {
  private val fedoStore = FedoStore()

  /**
   * Built on first access, so constructing this class creates no HTTP client until the property is
   * read.
   */
  private val client: HttpClient by lazy {
    buildHttpClient(
      config,
      tokenProvider,
      httpClientEngine
    )
  }

  override val feedbacksFlow: StateFlow<List<Feedback>> = fedoStore.feedbacks

  override fun commentsFor(feedbackId: String): StateFlow<List<FeedbackComment>> =
    fedoStore.getFeedbackComments(feedbackId)

  private var boardUserToken: String = ""

  override fun setToken(token: String) {
    // A blank or whitespace-only token throws IllegalArgumentException and leaves the previously
    // stored token unchanged.
    require(token.isNotBlank())

    boardUserToken = token
  }
}
