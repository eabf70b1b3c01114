/*
 * Runs the SDK's session lifecycle against the local stub server under Robolectric. The tests
 * cover start-up with a new or a stored anonymous user, sign-in with setUserID, profile calls,
 * logout, token refresh and a refused API key. Each test begins with TestStub.resetFedo, so no
 * runtime or board carries over from an earlier test. What was persisted is read back through
 * SecureStorage, and background work is awaited with eventually.
 */
package com.lanretro.sdk

import android.content.Context
import android.os.Build
import androidx.test.core.app.ApplicationProvider
import com.lanretro.sdk.TestStub.eventually
import com.lanretro.sdk.internal.CREDENTIALS_STORE_FILE_NAME
import com.lanretro.sdk.internal.FedoRuntime
import com.lanretro.sdk.internal.SecureStorage
import com.lanretro.sdk.internal.SessionState
import com.lanretro.sdk.internal.core.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FedoSessionTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val stub get() = TestStub.server
    /**
     * Opens the same credentials file the SDK writes, by its shared file name.
     */
    private val storage by lazy { SecureStorage(CREDENTIALS_STORE_FILE_NAME, context) }

    @Before
    fun setUp() = TestStub.resetFedo()

    /**
     * Initialises with debug on and blocks until the session holds a non-blank token, so a test
     * can use the runtime at once. runtime!! fails the test if initialisation was refused.
     */
    private fun start(): FedoRuntime {
        Fedo.initialize(context, TestStub.API_KEY) { debug = true }
        val runtime = Fedo.runtime!!
        eventually { runtime.sessionManager.apiToken.isNotBlank() }
        return runtime
    }

    private fun storedUserId() = runBlocking { storage.getUserId() }

    @Test
    fun startCreatesAnAnonymousUserAndASecondStartRestoresIt() {
        // A blank key, here a single space, is refused: no runtime is created.
        Fedo.initialize(context, " ")
        assertNull(Fedo.runtime)

        val token = start().sessionManager.apiToken
        val id = storedUserId()!!
        assertEquals(true, runBlocking { storage.getAnonymous() })
        // The device properties reach the server only some time after start, so the test polls for
        // them instead of reading them at once.
        eventually { stub.user(id)?.properties?.get("_model") == Build.MODEL }
        assertEquals("Android", stub.user(id)!!.properties["_platform"])
        // The DataStore file holds the token and id only encrypted.
        val file = String(context.filesDir.resolve(CREDENTIALS_STORE_FILE_NAME).readBytes(), Charsets.ISO_8859_1)
        assertFalse(file.contains(token) || file.contains(id))

        // A second start on the same storage comes back with the stored token and id instead of
        // creating a new user.
        val restored = start()
        assertEquals(token, restored.sessionManager.apiToken)
        assertEquals(id, storedUserId())
    }

    @Test
    fun setUserIdSignsTheUserInAndMergesTheAnonymousOne() {
        val runtime = start()
        val anonymousFeedback = runBlocking { runtime.core.createFeedback("Written before sign-in", "") }.dataOrNull!!.id
        val id = "user-" + System.nanoTime()

        Fedo.setUserID(id)
        eventually { stub.feedbacks().first { it.id == anonymousFeedback }.authorExternalId == id }
        assertEquals(id, storedUserId())
        assertFalse(stub.user(id)!!.anonymous)
        eventually { stub.user(id)!!.properties["_platform"] == "Android" }

        // The same id again makes no call: the token stays, while the next operation does run.
        val token = runtime.sessionManager.apiToken
        Fedo.setUserID(id)
        Fedo.setUserDisplayName("Marker")
        eventually { stub.user(id)!!.displayName == "Marker" }
        assertEquals(token, runtime.sessionManager.apiToken)

        // A user that exists already (409) is authenticated instead, with a new token.
        Fedo.logout()
        // Logout replaces the stored id with a fresh anonymous one, so once the stored id differs,
        // the new session is in place.
        eventually { storedUserId().let { it != null && it != id } }
        Fedo.setUserID(id)
        eventually { storedUserId() == id }
        // Signing in again as the existing user yields a new token, and the fetch shows that the
        // new token works.
        assertNotEquals(token, runtime.sessionManager.apiToken)
        assertTrue(runBlocking { runtime.core.fetchFeedbacks() }.isSuccess)
    }

    @Test
    fun profileCallsReachTheServerAndAnInvalidEmailIsRefused() {
        start()
        val id = storedUserId()!!
        Fedo.setUserDisplayName("Ann Lee")
        Fedo.setUserEmail("ann@example.com")
        Fedo.setUserProperty("plan", "pro")
        // The invalid email is refused, yet the property set after it still arrives, so one
        // refusal does not stop later calls. The stored email stays the valid one.
        Fedo.setUserEmail("not an email")
        Fedo.setUserProperty("team", "blue")
        eventually { stub.user(id)!!.properties["team"] == "blue" }
        val user = stub.user(id)!!
        assertEquals("Ann Lee" to "ann@example.com", user.displayName to user.email)
        assertEquals("pro", user.properties["plan"])
    }

    @Test
    fun logoutClearsTheSessionAndStartsANewAnonymousUser() {
        val runtime = start()
        val id = storedUserId()!!
        val token = runtime.sessionManager.apiToken
        Fedo.logout()
        eventually { storedUserId().let { it != null && it != id } }
        assertTrue(stub.user(storedUserId()!!)!!.anonymous)
        assertNotEquals(token, runtime.sessionManager.apiToken)
    }

    @Test
    fun aStaleTokenIsRefreshedAndTheRequestRetriedAndCallersShareOneRefresh() = runBlocking {
        val runtime = start()
        val stale = runtime.sessionManager.apiToken
        // Another sign-in of the same user makes the SDK's token stale.
        stub.authenticate(storedUserId()!!)

        // The fetch first fails on the stale token, refreshes and retries. Success, together with
        // a changed and persisted token, shows that all three happened.
        assertTrue(runtime.core.fetchFeedbacks() is ApiResult.Success)
        assertNotEquals(stale, runtime.sessionManager.apiToken)
        assertEquals(runtime.sessionManager.apiToken, storage.getToken())

        // Three refreshes launched in parallel all get the same token, so concurrent callers share
        // a single refresh.
        val tokens = List(3) { async(Dispatchers.IO) { runtime.sessionManager.refreshToken().getOrThrow() } }.awaitAll()
        assertEquals(1, tokens.toSet().size)
        assertTrue(runtime.core.fetchFeedbacks() is ApiResult.Success)
    }

    @Test
    fun aRefusedKeyLeavesTheSessionInError() = runBlocking {
        Fedo.initialize(context, "unknown-key")
        // Waits up to 10 seconds for the first Error state. With an unknown key, user creation
        // fails and no token is stored.
        val state = withTimeout(10_000) { Fedo.runtime!!.sessionManager.authState.first { it is SessionState.Error } }
        assertEquals(SessionState.Error("failed to create user"), state)
        assertNull(storage.getToken())
    }
}
