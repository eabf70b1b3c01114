/*
 * Drives FedoCoreImpl over a Ktor MockEngine with a token provider that counts its calls. The
 * tests check request headers and bodies, how HTTP failures map to ApiResult, and the single
 * refresh and retry on a 401. They also check that the in-memory store is kept when a body is bad
 * and rolled back when a vote fails. Every request is recorded in order, so tests can index them.
 */
package com.lanretro.sdk.internal.core.internal

import com.lanretro.sdk.internal.core.ApiResult
import com.lanretro.sdk.internal.core.FedoTokenProvider
import com.lanretro.sdk.internal.core.HttpLogLevel
import com.lanretro.sdk.internal.core.models.Feedback
import com.lanretro.sdk.internal.core.models.FeedbackAuthor
import com.lanretro.sdk.internal.core.models.FeedbackStatus
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockRequestHandleScope
import io.ktor.client.engine.mock.respond
import io.ktor.client.request.HttpRequestData
import io.ktor.client.request.HttpResponseData
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Ktor looks up android.os.Build when android-all is on the class path, so this runs under Robolectric.
@RunWith(RobolectricTestRunner::class)
class FedoCoreImplTest {
    /**
     * The engine fills this list in the order requests are sent, so requests[0] is the first call
     * of a test.
     */
    private val requests = mutableListOf<HttpRequestData>()
    private var refreshes = 0
    /**
     * What the provider hands back; a test may swap it to a failure between calls.
     */
    private var refreshResult: Result<String> = Result.success("fresh")

    private fun core(handler: suspend MockRequestHandleScope.(HttpRequestData) -> HttpResponseData): FedoCoreImpl {
        val engine = MockEngine { request -> requests += request; handler(request) }
        val provider = object : FedoTokenProvider {
            override suspend fun refreshToken(): Result<String> { refreshes++; return refreshResult }
        }
        // The base URL ends in "/api/", which is why the user endpoint is matched as
        // "/api/board-users".
        val config = ResolvedCoreConfig("http://fedo.test/api/", "key-1", 5_000, HttpLogLevel.NONE, false)
        return FedoCoreImpl(config, provider, engine)
    }

    /**
     * Sets the JSON content type on every response, so the client reads the body as JSON.
     */
    private fun MockRequestHandleScope.json(text: String, status: HttpStatusCode = HttpStatusCode.OK) =
        respond(text, status, headersOf(HttpHeaders.ContentType, "application/json"))

    private fun feedback(id: String, voted: Boolean = false, votes: Int = 1) = Feedback(
        id, "title $id", "body", false, voted, 0, votes, FeedbackAuthor("Ann", "A", "#112233"),
        FeedbackStatus.planned, "2026-01-01T00:00:00.000Z",
    )

    @Test
    fun createUserSendsTheApiKeyAndLaterCallsCarryItsToken() = runBlocking {
        // createUser goes to board-users and gets a token; any other path gets a one-item list.
        val core = core { request ->
            if (request.url.encodedPath == "/api/board-users") json("""{"token":"t-1"}""")
            else json(Json.encodeToString(listOf(feedback("f1"))))
        }
        assertEquals(ApiResult.Success("t-1"), core.createUser("ext-1", anonymous = true))
        assertEquals("key-1", requests[0].headers["X-API-Key"])
        // The request body is sent as bytes of JSON that include the external id.
        assertTrue(String((requests[0].body as io.ktor.http.content.OutgoingContent.ByteArrayContent).bytes())
            .contains("\"externalId\":\"ext-1\""))

        val fetched = core.fetchFeedbacks()
        assertEquals(listOf("f1"), fetched.dataOrNull?.map { it.id })
        // The second request carries the token from createUser, and the fetched list also lands in
        // feedbacksFlow.
        assertEquals("Bearer t-1", requests[1].headers[HttpHeaders.Authorization])
        assertEquals(listOf("f1"), core.feedbacksFlow.value?.map { it.id })
    }

    @Test
    fun failuresMapToTheirApiResultAndNeverRefreshOnSignIn() = runBlocking {
        var status = HttpStatusCode.Conflict
        val core = core { json("""{"error":"x"}""", status) }
        // A 409 becomes an HttpError that carries the code. A 401 becomes an AuthError for both
        // createUser and authenticateUser.
        assertEquals(409, (core.createUser("ext", false) as ApiResult.Failure.HttpError).code)
        status = HttpStatusCode.Unauthorized
        assertTrue(core.createUser("ext", false) is ApiResult.Failure.AuthError)
        assertTrue(core.authenticateUser("ext") is ApiResult.Failure.AuthError)
        // A sign-in answered 401 must not set off the token refresh, which itself signs in.
        assertEquals(0, refreshes)

        // An invalid email fails validation before any request is sent, so the request count stays
        // at the three made above.
        assertTrue(core.createUser("ext", false, email = "not-an-email") is ApiResult.Failure.ValidationError)
        assertEquals(3, requests.size)
    }

    @Test
    fun a401RefreshesTheTokenOnceAndRetriesWithTheNewOne() = runBlocking {
        val core = core { request ->
            if (request.headers[HttpHeaders.Authorization] == "Bearer fresh") json("[]")
            else json("""{"error":"stale"}""", HttpStatusCode.Unauthorized)
        }
        core.setToken("stale")
        // The first call is sent with "stale" and gets a 401. The token is then refreshed once,
        // and the call is resent with "fresh".
        assertEquals(ApiResult.Success(emptyList<Feedback>()), core.fetchFeedbacks())
        assertEquals(1, refreshes)
        assertEquals(listOf("Bearer stale", "Bearer fresh"), requests.map { it.headers[HttpHeaders.Authorization] })

        // When the refresh itself fails, the 401 ends as an AuthError.
        refreshResult = Result.failure(Exception("no"))
        core.setToken("stale")
        assertTrue(core.fetchFeedbacks() is ApiResult.Failure.AuthError)
    }

    @Test
    fun aBodyThatIsNotAFeedbackListIsANetworkErrorAndKeepsTheStore() = runBlocking {
        var body = Json.encodeToString(listOf(feedback("f1")))
        val core = core { json(body) }
        core.setToken("t")
        core.fetchFeedbacks()
        // A JSON object where a list is expected counts as a NetworkError, and the store still
        // holds f1 from the first fetch.
        body = """{"unexpected":true}"""
        assertTrue(core.fetchFeedbacks() is ApiResult.Failure.NetworkError)
        assertEquals(listOf("f1"), core.feedbacksFlow.value?.map { it.id })
    }

    @Test
    fun aFailedVoteIsUndoneInTheStore() = runBlocking {
        var voteStatus = HttpStatusCode.InternalServerError
        val core = core { request ->
            if (request.method == HttpMethod.Get) json(Json.encodeToString(listOf(feedback("f1", votes = 4))))
            else json("{}", voteStatus)
        }
        core.setToken("t")
        core.fetchFeedbacks()
        // The vote is applied to the store and then undone after the 500, leaving false and 4.
        // With a 200, it stays applied as true and 5.
        assertTrue(core.toggleFeedbackVote("f1") is ApiResult.Failure.HttpError)
        assertEquals(false to 4, core.feedbacksFlow.value!!.single().let { it.voted to it.votesCount })

        voteStatus = HttpStatusCode.OK
        assertTrue(core.toggleFeedbackVote("f1").isSuccess)
        assertEquals(true to 5, core.feedbacksFlow.value!!.single().let { it.voted to it.votesCount })
    }
}
