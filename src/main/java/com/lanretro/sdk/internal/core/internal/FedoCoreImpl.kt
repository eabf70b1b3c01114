/*
 * Implements FedoCore over a lazily built Ktor HttpClient, keeps the board user's token in memory
 * and writes server results into a FedoStore that backs the exposed flows. createUser and
 * authenticateUser send the API key header and save the token they get back. Every other call
 * sends the saved token as a Bearer header, and most of them first require that token to be
 * non-blank. Each call maps a non-2xx response, a thrown ClientRequestException or any other
 * exception to an ApiResult failure, and only a success writes to the store. The exception is
 * toggleFeedbackVote, which changes the store before its request and flips it back on failure.
 */
package com.lanretro.sdk.internal.core.internal

import com.lanretro.sdk.internal.core.ApiResult
import com.lanretro.sdk.internal.core.FedoCore
import com.lanretro.sdk.internal.core.FedoTokenProvider
import com.lanretro.sdk.internal.core.internal.dto.AuthenticateUserReq
import com.lanretro.sdk.internal.core.internal.dto.AuthenticateUserResp
import com.lanretro.sdk.internal.core.internal.dto.CreateBoardUserRequest
import com.lanretro.sdk.internal.core.internal.dto.CreateBoardUserResponse
import com.lanretro.sdk.internal.core.internal.dto.CreateFeedbackCommentRequest
import com.lanretro.sdk.internal.core.internal.dto.CreateFeedbackRequest
import com.lanretro.sdk.internal.core.internal.dto.MergeBoardUserReq
import com.lanretro.sdk.internal.core.internal.dto.UpdateBoardUserRequest
import com.lanretro.sdk.internal.core.internal.dto.UpdateFeedbackRequest
import com.lanretro.sdk.internal.core.models.Feedback
import com.lanretro.sdk.internal.core.models.FeedbackComment
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.StateFlow

/**
 * Header that carries config.apiKey on createUser and authenticateUser, the two calls that obtain
 * a board user token.
 */
private const val X_API_KEY = "X-API-Key"

/**
 * Internal implementation of [FedoCore].
 *
 * NOT part of the public API — do not reference this class directly.
 */
internal class FedoCoreImpl(
  private val config: ResolvedCoreConfig,
  private val tokenProvider: FedoTokenProvider,
  httpClientEngine: HttpClientEngine? = null,
) : FedoCore {
  /**
   * Local copy of feedbacks and comments. The exposed flows read from it, and the feedback and
   * comment methods write to it after their requests.
   */
  private val fedoStore = FedoStore()

  /**
   * The client is built on first use, so constructing this class and calling setToken or the flow
   * getters does no client setup. The engine argument is passed through unchanged and is null when
   * not supplied.
   */
  private val client: HttpClient by lazy {
    buildHttpClient(
      config,
      tokenProvider,
      httpClientEngine
    )
  }

  /**
   * Taken once from fedoStore at construction, so every read of this property returns the same
   * StateFlow instance.
   */
  override val feedbacksFlow: StateFlow<List<Feedback>?> = fedoStore.feedbacks

  /**
   * Delegates to fedoStore on every call rather than caching a flow here.
   */
  override fun commentsFor(feedbackId: String): StateFlow<List<FeedbackComment>?> =
    fedoStore.getFeedbackComments(feedbackId)

  /** Token of the board user. Set by [createUser], [authenticateUser] and [setToken]. */
  private var boardUserToken: String = ""

  companion object Endpoints {
    private const val FEEDBACK_ENDPOINT = "feedbacks"
  }

  override fun setToken(token: String) {
    // A blank token throws IllegalArgumentException and keeps the current token. A valid one
    // overwrites any token saved by createUser or authenticateUser.
    require(token.isNotBlank())

    boardUserToken = token
  }

    override suspend fun createUser(
        id: String,
        anonymous: Boolean,
        displayName: String?,
        email: String?,
        properties: Map<String, String>?
    ): ApiResult<String> {
        // Registers a board user with the API key rather than a bearer token. On success it saves
        // the returned token so later calls can use it.
        val request = CreateBoardUserRequest(
            externalId = id,
            anonymous = anonymous,
            displayName = displayName,
            email = email,
            properties = properties
        )
        // onFailure is inline, so this return leaves createUser with a ValidationError before any
        // request is sent. A null exception message falls back to the fixed text.
        request.validate().onFailure {
            return ApiResult.Failure.ValidationError(it.message ?: "request validation error")
        }

        val result = safeCall {
            val res = client.post("board-users") {
                headers.append(X_API_KEY, config.apiKey)
                attributes.put(SkipAuthRetry, true)   // do not retry this call on 401
                setBody(request)
            }
            // This covers error statuses returned as a normal response. If the client is
            // configured to throw on 4xx, safeCall's catch maps the ClientRequestException
            // instead.
            if (!res.status.isSuccess()) {
                val body = res.bodyAsText()
                // return@safeCall ends only the lambda, so the failure becomes safeCall's result
                // and the token assignment below is skipped.
                return@safeCall when (res.status) {
                    HttpStatusCode.Unauthorized,
                    HttpStatusCode.Forbidden -> ApiResult.Failure.AuthError(body)
                    else -> ApiResult.Failure.HttpError(res.status.value, body)
                }
            }
            // If the body cannot be deserialised, safeCall's catch-all reports it as NetworkError.
            ApiResult.Success(res.body<CreateBoardUserResponse>())
        }

        return when (result) {
            is ApiResult.Success -> {
                // This overwrites any earlier token, including one passed to setToken.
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
        // Because safeCall is inline, this block may call suspend functions such as client.post
        // and use return@safeCall, even though its type is not suspend.
        block()
    } catch (e: ClientRequestException) {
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


    // Validates the request, sends it with the bearer token, and maps the
    // response or any failure to an ApiResult.
    override suspend fun updateUser(
        id: String,
        displayName: String?,
        email: String?,
        properties: Map<String, String>?
    ): ApiResult<Unit> {
        val request = UpdateBoardUserRequest(
            externalId = id,
            displayName = displayName,
            email = email,
            properties = properties
        )

        // A failed validation returns below before any request, so nothing is sent and no state
        // changes.
        val validate = request.validate()
        validate.exceptionOrNull()?.let { e ->
            return ApiResult.Failure.ValidationError(e.message ?: "request validation error")
        }

        // Neither outcome changes local state. The user's fields are not written to fedoStore, and
        // boardUserToken stays as it was.
        return try {
            val res = client.put("board-users") {
                // The request is authorised by the saved board user token, not the API key.
                addBearerToken(this)
                setBody(request)
            }

            if (!res.status.isSuccess()) {
                return when (res.status) {
                    HttpStatusCode.Unauthorized, HttpStatusCode.Forbidden ->
                        ApiResult.Failure.AuthError(res.bodyAsText())
                    else -> ApiResult.Failure.HttpError(res.status.value, res.bodyAsText())
                }
            }

            // The body is read as Unit. If reading it fails, the generic catch below reports it as
            // NetworkError.
            res.body<Unit>()
            ApiResult.Success(Unit)
        } catch (e: ClientRequestException) {
            // This is the same 401/403 split as the status check above, for the case where the
            // client throws on 4xx instead of returning the response.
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



    // Validates the token, posts it to the board-users merge endpoint and
    // maps the outcome to an ApiResult.
    override suspend fun mergeUser(
        sourceBoardUserToken: String
    ): ApiResult<Unit> {
        val request =
            MergeBoardUserReq(
                sourceBoardUserToken
            )
        request.validate().onFailure {
            val message = it.message ?: "request validation error"
            return ApiResult.Failure.ValidationError(message)
        }
        // Every branch returns from inside try or catch, so nothing runs after this block.
        try {
            val response = client.post("board-users/merge") {
                // The saved token goes in the Authorization header, while sourceBoardUserToken
                // travels in the request body.
                addBearerToken()
                setBody(request)
            }
            if (response.status.isSuccess()) {
                // A success leaves boardUserToken unchanged, so merging does not switch the saved
                // token.
                return ApiResult.Success(response.body<Unit>())
            } else {
                if (response.status == HttpStatusCode.Unauthorized ||
                    response.status == HttpStatusCode.Forbidden
                ) {
                    return ApiResult.Failure.AuthError(response.bodyAsText())
                } else {
                    return ApiResult.Failure.HttpError(response.status.value, response.bodyAsText())
                }
            }
        } catch (e: ClientRequestException) {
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

    override suspend fun authenticateUser(id: String): ApiResult<String> {
        // authenticate user against FEDO server
        val payload = AuthenticateUserReq(id)
        // fold is inline, so the return inside onFailure exits authenticateUser with a
        // ValidationError. onSuccess does nothing and execution continues to the request.
        payload.validate().fold(
            onSuccess = {
                // do nothing
            },
            onFailure = { error ->
                return ApiResult.Failure.ValidationError(error.message ?: "request validation error")
            })

        // result takes the value of whichever try or catch branch ran. Each branch yields an
        // ApiResult, so the when below can split them.
        val result = try {
            val res = client.post("board-users/authenticate") {
                headers {
                    append(X_API_KEY, config.apiKey)
                }
                // A token refresh calls this, so its own 401 must not start another refresh.
                attributes.put(SkipAuthRetry, true)
                setBody(payload)
            }
            if (!res.status.isSuccess()) {
                if (res.status == HttpStatusCode.Unauthorized || res.status == HttpStatusCode.Forbidden) {
                    ApiResult.Failure.AuthError(res.bodyAsText())
                } else {
                    ApiResult.Failure.HttpError(res.status.value, res.bodyAsText())
                }

            } else {
                // The response is wrapped whole, and only this branch reaches the token assignment
                // below.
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
        // boardUserToken unchanged.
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



    // Requests the feedbacks with the bearer token, maps failures to ApiResult values
    // and stores the list on success.
    override suspend fun fetchFeedbacks(): ApiResult<List<Feedback>> {
        // A blank token throws IllegalArgumentException to the caller here. It is not turned into
        // an ApiResult.
        require(boardUserToken.isNotBlank())

        val result = try {
            client.get {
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
                    // The whole list is parsed at once. A malformed body fails the call as
                    // NetworkError, and setFeedbacks is not reached.
                    ApiResult.Success(response.body<List<Feedback>>())
                }
            }
        } catch (e: ClientRequestException) {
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
            ApiResult.Failure.NetworkError(e)
        }

        if (result is ApiResult.Success) {
            fedoStore.setFeedbacks(result.data)
        }

        return result
    }



    // Sends a feedback request to the server, maps the response or any failure
    // to an ApiResult, and stores a successful feedback locally.
    override suspend fun createFeedback(
        title: String,
        body: String
    ): ApiResult<Feedback> {
        // A blank token throws before validation, so an empty title cannot turn this into a
        // ValidationError.
        require(boardUserToken.isNotBlank())
        val request = CreateFeedbackRequest(title = title, body = body)
        val validation = request.validate()
        val validationError = validation.exceptionOrNull()
        if (validationError != null) {
            return ApiResult.Failure.ValidationError(
                validationError.message ?: "request validation error",
            )
        }
        // The explicit type lets the Success and Failure branches from try and every catch unify
        // as ApiResult<Feedback>.
        val result: ApiResult<Feedback> = try {
            val httpResponse = client.post("feedbacks") {
                setBody(request)
                addBearerToken(this)
            }
            if (httpResponse.status.isSuccess()) {
                ApiResult.Success(httpResponse.body<Feedback>())
            } else {
                when (httpResponse.status) {
                    HttpStatusCode.Unauthorized,
                    HttpStatusCode.Forbidden -> {
                        ApiResult.Failure.AuthError(httpResponse.bodyAsText())
                    }

                    else -> ApiResult.Failure.HttpError(
                        httpResponse.status.value,
                        httpResponse.bodyAsText()
                    )
                }
            }
        } catch (exception: ClientRequestException) {
            when (exception.response.status) {
                HttpStatusCode.Unauthorized,
                HttpStatusCode.Forbidden -> {
                    ApiResult.Failure.AuthError(exception.message)
                }

                else -> ApiResult.Failure.HttpError(
                    exception.response.status.value,
                    exception.message
                )
            }
        } catch (exception: ConnectTimeoutException) {
            ApiResult.Failure.NetworkError(exception)
        } catch (exception: Exception) {
            ApiResult.Failure.NetworkError(exception)
        }
        if (result is ApiResult.Success) {
            // Only the single feedback the server returned is passed to upsertFeedback. The rest
            // of the stored list is not refetched.
            fedoStore.upsertFeedback(result.data)
        }
        return result
    }


    @Suppress("TooGenericExceptionCaught")
    override suspend fun updateFeedback(
        id: String,
        title: String,
        body: String,
    ): ApiResult<Feedback> {
        // A blank token throws IllegalArgumentException before validation, so this check wins over
        // an invalid title or body.
        require(boardUserToken.isNotBlank())
        val request = UpdateFeedbackRequest(title = title, body = body)
        request.validate().onFailure {
            return ApiResult.Failure.ValidationError(it.message ?: "request validation error")
        }
        val result: ApiResult<Feedback> = try {
            // The generic request builder is used here, so the method must be set explicitly to
            // PUT. The id forms part of the path.
            val response: HttpResponse = client.request {
                method = HttpMethod.Put
                url("feedbacks/$id")
                setBody(request)
                addBearerToken()
            }

            when {
                response.status.isSuccess() -> {
                    ApiResult.Success(response.body<Feedback>())
                }

                // This branch is reached only for non-2xx statuses, because the success branch is
                // checked first.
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
            ApiResult.Failure.NetworkError(e)
        }

        (result as? ApiResult.Success<Feedback>)
            ?.data
            ?.let { fedoStore.upsertFeedback(it) }

        // A success has already been written through the safe cast above. A failure is returned
        // unchanged, and the stored feedback keeps its old content.
        return result
    }



    override suspend fun deleteFeedback(id: String): ApiResult<Unit> {
        // The token check runs before the id check, so a blank token throws even when the id is
        // also blank.
        require(boardUserToken.isNotBlank())

        return when {
            // A blank id returns a ValidationError without sending a request or touching the
            // store.
            id.isBlank() -> ApiResult.Failure.ValidationError(message = "invalid feedback id")
            else -> execute<Unit> {
                client.request {
                    method = HttpMethod.Delete
                    url("feedbacks/$id")
                    addBearerToken()
                }
            }.also {
                // Drop the locally stored copy only once the server confirmed the deletion
                if (it is ApiResult.Success) {
                    fedoStore.deleteFeedback(id = id)
                }
            }
        }
    }


    override suspend fun toggleFeedbackVote(feedbackId: String): ApiResult<Unit> {
        // Here the feedback id is checked, not the token. A blank id throws before the store is
        // changed.
        require(feedbackId.isNotBlank())

        // Optimistic update of the stored vote
        fedoStore.toggleFeedbackVote(feedbackId)

        // Example: a feedback shown as not voted is flipped to voted above. If this request fails,
        // the toggle below flips it back, so the store ends where it started after briefly showing
        // the vote.
        val result: ApiResult<Unit> = execute {
            client.post("feedbacks/$feedbackId/vote") {
                addBearerToken()
            }
        }

        // On failure, undo the optimistic change
        if (result is ApiResult.Failure) {
            // A second toggle reverses the first, so no copy of the earlier vote state is needed.
            fedoStore.toggleFeedbackVote(feedbackId)
        }

        return result
    }


    // --- Get Comments ---
    override suspend fun fetchFeedbackComments(feedbackId: String): ApiResult<List<FeedbackComment>> {
        require(boardUserToken.isNotBlank())
        // The reified type makes execute deserialise the body as a list of comments. A malformed
        // body becomes NetworkError and leaves the cache unchanged.
        val result = execute<List<FeedbackComment>> {
            client.get {
                url("feedbacks/$feedbackId/comments")
                addBearerToken(this)
            }
        }
        // Cache the loaded comments for this feedback item
        if (result is ApiResult.Success) {
            // The comments are written under feedbackId, the same id that commentsFor is called
            // with to read them.
            fedoStore.setComments(feedbackId, result.data)
        }
        return result
    }


    override suspend fun createFeedbackComment(
        feedbackId: String,
        body: String,
    ): ApiResult<FeedbackComment> {
        require(boardUserToken.isNotBlank())
        val request = CreateFeedbackCommentRequest(body = body)
        val validation = request.validate()
        // When validation fails, exceptionOrNull supplies the message, with the fixed text as
        // fallback when the exception has none.
        if (validation.isFailure) {
            return ApiResult.Failure.ValidationError(validation.exceptionOrNull()?.message ?: "request validation error")
        }
        val result: ApiResult<FeedbackComment> = try {
            val response = client.post(
                "feedbacks/$feedbackId/comments",
            ) {
                setBody(request)
                addBearerToken()
            }
            if (response.status.isSuccess()) {
                ApiResult.Success(response.body<FeedbackComment>())
            } else if (response.status == HttpStatusCode.Unauthorized || response.status == HttpStatusCode.Forbidden) {
                ApiResult.Failure.AuthError(response.bodyAsText())
            } else {
                ApiResult.Failure.HttpError(response.status.value, response.bodyAsText())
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
        if (result is ApiResult.Success) {
            // The new comment is upserted under its feedback id. A failure leaves the stored
            // comments unchanged.
            fedoStore.upsertComment(feedbackId, result.data)
        }

        return result
    }


    /**
     * Update a comment body for the given feedback.
     *
     * @param feedbackId Feedback ID.
     * @param commentId Comment ID.
     * @param body New comment body.
     * @return ApiResult with updated [FeedbackComment].
     */
    override suspend fun updateFeedbackComment(
        feedbackId: String,
        commentId: String,
        body: String,
    ): ApiResult<FeedbackComment> {
        require(boardUserToken.isNotBlank())
        val request =
            CreateFeedbackCommentRequest(
                body = body,
            )
        // A validation failure returns before the request, so an invalid body is never sent.
        val validationError = request.validate().exceptionOrNull()
        if (validationError != null) {
            return ApiResult.Failure.ValidationError(validationError.message ?: "request validation error")
        }
        // also runs on the result without changing it, so the caller receives the same ApiResult
        // that decided whether the store was updated.
        return execute<FeedbackComment> {
            client.put("feedbacks/$feedbackId/comments/$commentId") {
                setBody(request)
                addBearerToken()
            }
        }.also { result ->
            if (result is ApiResult.Success) {
                fedoStore.upsertComment(feedbackId, result.data)
            }
        }
    }


    override suspend fun deleteFeedbackComment(feedbackId: String, commentId: String): ApiResult<Unit> {
        // A blank token throws IllegalArgumentException here rather than being reported as an
        // ApiResult.
        require(boardUserToken.isNotBlank())
        val apiResult = try {
            val res = client.request {
                method = HttpMethod.Delete
                url("feedbacks/$feedbackId/comments/$commentId")
                    addBearerToken(this)

            }

            when (res.status.isSuccess()) {
                // Even on success the body is read as Unit. A response that cannot be read that
                // way falls to the generic catch as NetworkError.
                true -> ApiResult.Success(res.body<Unit>())
                false -> when (res.status) {
                    HttpStatusCode.Unauthorized, HttpStatusCode.Forbidden ->
                        ApiResult.Failure.AuthError(res.bodyAsText())
                    else -> ApiResult.Failure.HttpError(res.status.value, res.bodyAsText())
                }
            }
        } catch (e: ClientRequestException) {
            // 4xx responses thrown as exceptions
            when (e.response.status) {
                HttpStatusCode.Unauthorized, HttpStatusCode.Forbidden -> ApiResult.Failure.AuthError(e.message)
                else -> ApiResult.Failure.HttpError(e.response.status.value, e.message)
            }
        } catch (e: ConnectTimeoutException) {
            ApiResult.Failure.NetworkError(e)
        } catch (e: Exception) {
            ApiResult.Failure.NetworkError(e)
        }

        if (apiResult is ApiResult.Success) {
            // The comment is removed locally only after the server confirms the delete. Both ids
            // are passed so the store can find it under its feedback.
            fedoStore.deleteComment(feedbackId, commentId)
        }
        return apiResult

    }

    /**
     * boardUserToken is read while the request is being built, so a token saved by setToken or
     * authenticateUser just before applies to that request.
     */
    private fun addBearerToken(builder: HttpRequestBuilder) {
        builder.headers.append(HttpHeaders.Authorization, "Bearer $boardUserToken")
    }

    @JvmName("addBearerTokenToThis")
    private fun HttpRequestBuilder.addBearerToken() = addBearerToken(this)

    /**
     * inline and reified let res.body<T>() know the target type at each call site. crossinline
     * forbids non-local returns from block, so every path passes through the mapping below.
     */
    private suspend inline fun <reified T> execute(
        crossinline block: suspend () -> HttpResponse
    ): ApiResult<T> = try {
        val res = block()
        when (res.status.isSuccess()) {
            // Example: a 200 with a JSON list and T = List<FeedbackComment> yields Success(list).
            // A 404 yields HttpError(404, response text), and a 401 or 403 yields AuthError.
            true  -> ApiResult.Success(res.body<T>())
            false -> when (res.status) {
                HttpStatusCode.Unauthorized, HttpStatusCode.Forbidden ->
                    ApiResult.Failure.AuthError(res.bodyAsText())
                else -> ApiResult.Failure.HttpError(res.status.value, res.bodyAsText())
            }
        }
    } catch (e: ClientRequestException) {
        // 4xx responses thrown as exceptions
        when (e.response.status) {
            HttpStatusCode.Unauthorized, HttpStatusCode.Forbidden ->
                ApiResult.Failure.AuthError(e.message)
            else -> ApiResult.Failure.HttpError(e.response.status.value, e.message)
        }
    } catch (e: ConnectTimeoutException) {
        // A connect timeout and every other exception, including a body that fails to deserialise,
        // both end up as NetworkError carrying the exception.
        ApiResult.Failure.NetworkError(e)
    } catch (e: Exception) {
        ApiResult.Failure.NetworkError(e)
    }
}
