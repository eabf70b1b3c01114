/*
 * Declares the SDK core contract: a board user token, user management calls, feedback and comment
 * create, read, update and delete calls, and two StateFlows that expose the locally held feedbacks
 * and the comments for each feedback. In the shown implementation every network method is a
 * suspend function that reports server and network failures as an ApiResult value rather than an
 * exception. The companion's create checks the API key, runs the caller's lambda on a fresh
 * CoreConfig.Builder, resolves the built config with the base URL read from Android resources, and
 * returns a FedoCoreImpl wired to the given token provider.
 */
package com.lanretro.sdk.internal.core

import android.content.Context

import com.lanretro.sdk.R
import com.lanretro.sdk.internal.core.internal.FedoCoreImpl
import com.lanretro.sdk.internal.core.models.Feedback
import com.lanretro.sdk.internal.core.models.FeedbackComment

import kotlinx.coroutines.flow.StateFlow

interface FedoCore {
    val feedbacksFlow: StateFlow<List<Feedback>?>
    /**
     * The shown implementation gets this flow from its FedoStore, and fetchFeedbackComments and
     * the comment create, update and delete calls fill it for the same feedback id.
     */
    fun commentsFor(feedbackId: String): StateFlow<List<FeedbackComment>?>
    /**
     * In the shown implementation a blank token throws IllegalArgumentException. Otherwise the
     * token is sent as a Bearer header on later feedback and comment calls.
     */
    fun setToken(token: String)

    suspend fun createUser(
        id: String,
        anonymous: Boolean,
        displayName: String? = null,
        email: String? = null,
        properties: Map<String, String>? = null

    ): ApiResult<String>

    suspend fun updateUser(
        id: String,
        displayName: String? = null,
        email: String? = null,
        properties: Map<String, String>? = null
    ): ApiResult<Unit>

    suspend fun mergeUser(sourceBoardUserToken: String): ApiResult<Unit>

    suspend fun authenticateUser(id: String): ApiResult<String>

    suspend fun fetchFeedbacks(): ApiResult<List<Feedback>>

    suspend fun createFeedback(title: String, body: String): ApiResult<Feedback>

    suspend fun updateFeedback(id: String, title: String, body: String): ApiResult<Feedback>

    suspend fun deleteFeedback(id: String): ApiResult<Unit>

    suspend fun toggleFeedbackVote(feedbackId: String): ApiResult<Unit>

    suspend fun fetchFeedbackComments(feedbackId: String): ApiResult<List<FeedbackComment>>

    suspend fun createFeedbackComment(
        feedbackId: String,
        body: String
    ): ApiResult<FeedbackComment>

    suspend fun updateFeedbackComment(
        feedbackId: String,
        commentId: String,
        body: String
    ): ApiResult<FeedbackComment>

    suspend fun deleteFeedbackComment(feedbackId: String, commentId: String): ApiResult<Unit>

    companion object {
        // @JvmStatic lets Java callers use this as a static method on FedoCore.
        @JvmStatic
        fun create(
            context: Context,
            apiKey: String,
            tokenProvider: FedoTokenProvider = NoOpTokenProvider(),
            cfgBuilder: CoreConfig.Builder.() -> Unit = {}
        ): FedoCore {
            // A blank key throws IllegalArgumentException here, before any configuration or client
            // is built.
            require(apiKey.isNotBlank())

            val builder = CoreConfig.Builder()
            // The caller's lambda changes the fresh builder in place. With the default empty
            // lambda, the builder is built unchanged.
            cfgBuilder.invoke(builder)
            val config = builder.build()
            // The base URL comes from the SDK's string resource, not from the configuration
            // lambda, and resolve merges it with the key.
            val baseApiUrl = context.getString(R.string.baseApiUrl)
            val resolvedConfigs = config.resolve(
                apiKey = apiKey,
                baseUrl = baseApiUrl
            )

            // No HTTP client is created here. FedoCoreImpl builds it lazily on its first request.
            return FedoCoreImpl(
                config = resolvedConfigs,
                tokenProvider = tokenProvider
            )
        }
    }
}
