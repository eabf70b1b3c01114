/*
 * Keeps the user session in order by running a single coroutine that drains an unbounded channel
 * of operations one at a time, so initialize, create, update and logout never overlap. The public
 * methods only enqueue work and return at once. The user and apiToken fields are read and written
 * by that coroutine. Successful logins all pass through handleSuccessfulAuth, which persists the
 * token, replaces the user and emits Authenticated on a flow that replays the latest state.
 * refreshToken runs outside the queue and coalesces concurrent callers onto one shared result.
 */
package com.lanretro.sdk.internal

import com.lanretro.sdk.internal.core.ApiResult
import com.lanretro.sdk.internal.core.FedoCore

import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

internal class SessionManager(
    private val deviceInfo: DeviceInfo?,
    private val secureStorage: SecureStorage,
    private val core: FedoCore,
    private val coroutineScope: CoroutineScope,
) {
    private var user: User? = null
    /**
     * Unlimited capacity means trySend does not fail because the buffer is full, and operations
     * run in the order they were sent.
     */
    private val operations = Channel<Operation>(Channel.UNLIMITED)

    /**
     * Replay of one gives each new collector the most recent session state as soon as it
     * subscribes.
     */
    private val _authState = MutableSharedFlow<SessionState>(replay = 1)
    val authState: SharedFlow<SessionState> = _authState.asSharedFlow()

    /**
     * The API token of the current session.
     */
    var apiToken: String = ""
        private set

    init {
        // Initialize is queued before any caller can send an operation, so stored credentials are
        // loaded before other queued work runs.
        initialize()

        coroutineScope.launch {
            for (operation in operations) {
                try {
                    runOperation(operation)
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so the loop ends with its scope; any other
                    // exception is logged and the loop goes on to the next operation.
                    throw e
                } catch (e: Exception) {
                    FedoLogger.loge("UserOperationProcessor, Operation failed: $operation, error=${e.message}")
                }
            }
        }
    }

    fun initialize() {
        operations.trySend(Operation.Initialize)
    }

    fun setUserID(id: String) {
        // Authenticating is emitted straight away, before the queued CreateUser actually runs.
        _authState.tryEmit(SessionState.Authenticating)
        val op = Operation.CreateUser(id = id, anonymous = false)
        operations.trySend(op)
    }

    /**
     * Holds the deferred result of the refresh now running, or null when none is in progress.
     */
    private val inFlightRefresh = AtomicReference<CompletableDeferred<Result<String>>?>(null)

    suspend fun refreshToken(): Result<String> {
        while (true) {
            // A caller that finds a refresh in flight waits for it and gets the same result
            // instead of starting another.
            inFlightRefresh.get()?.let { return it.await() }

            val mine = CompletableDeferred<Result<String>>()
            // Only one caller wins this compare-and-set; a loser loops back and awaits the
            // winner's deferred.
            if (inFlightRefresh.compareAndSet(null, mine)) {
                coroutineScope.launch {
                    try {
                        mine.complete(doRefreshToken())
                    } catch (e: Throwable) {
                        // An exception completes the deferred exceptionally, so await rethrows it
                        // in every waiting caller.
                        mine.completeExceptionally(e)
                    } finally {
                        // The slot is cleared only if it still holds this refresh, so the next
                        // call starts a new one.
                        inFlightRefresh.compareAndSet(mine, null)
                    }
                }
                return mine.await()
            }

        }
    }

    private suspend fun doRefreshToken(): Result<String> {
        FedoLogger.logi("refreshing token")
        // User is null until Initialize or a CreateUser has succeeded, and again right after
        // logout clears it.
        val userImpl = user

        if (userImpl == null) {
            val msg = "failed to refresh token, user is null!!"
            FedoLogger.loge(msg)
            return Result.failure(Exception(msg))
        }
        return authenticateUser(userImpl.id, userImpl.anonymous)
    }

    fun createAnonymousUser() {
        _authState.tryEmit(SessionState.Authenticating)
        // Anonymous users get a random UUID as their id.
        val id = UUID.randomUUID().toString()
        val op = Operation.CreateUser(id = id, anonymous = true)
        operations.trySend(op)
    }

    /**
     * Call this method to set user's attributes
     *
     * If some of the attributes are not passed, the previously set value still remains
     *
     * @param displayName User's display name
     * @param email User's Email
     * @param properties Any other Properties that can be set
     */
    fun updateUser(
        displayName: String? = null,
        email: String? = null,
        properties: Map<String, String>? = null,
    ) {
        FedoLogger.logi("updateUser, displayName=$displayName, email=$email, properties=$properties | user=$user")

        val updateUserOp = Operation.UpdateUser(
            displayName = displayName,
            email = email,
            properties = properties,
        )

        // Null arguments leave the stored values unchanged once the update succeeds.
        operations.trySend(updateUserOp)
    }

    fun logout() {
        operations.trySend(Operation.Logout)
    }

    private suspend fun runOperation(op: Operation) {
        FedoLogger.logi("running operation=$op")
        when (op) {
            is Operation.Initialize -> run(op)
            is Operation.CreateUser -> run(op)
            is Operation.UpdateUser -> run(op)
            is Operation.Logout -> run(op)
        }
    }

    private suspend fun run(op: Operation.Initialize) {
        val userId = secureStorage.getUserId()
        val apiToken = secureStorage.getToken()
        val isAnonymous = secureStorage.getAnonymous()

        // If any one of the three stored values is missing, stored credentials are ignored and a
        // new anonymous user is queued instead.
        if (userId == null || apiToken == null || isAnonymous == null) {
            createAnonymousUser()
            return
        }

        this.apiToken = apiToken
        this.user = User(userId, isAnonymous)
        core.setToken(apiToken)
        _authState.emit(SessionState.Authenticated)

        // Device info is sent only after the user is set, because setUserDeviceInfo needs user.id.
        deviceInfo?.let { setUserDeviceInfo(it) }
    }

    private suspend fun run(op: Operation.CreateUser) {
        val previousId = user?.id
        // Asking for the id already cached skips the network call and just re-emits Authenticated.
        if (previousId != null && op.id == previousId) {
            FedoLogger.logd("abort create user, cached id is the same")
            _authState.emit(SessionState.Authenticated)
            return
        }

        // The old token and anonymity are captured before handleSuccessfulAuth overwrites them.
        // For example, an anonymous session followed by setUserID("x") authenticates x, then calls
        // mergeUser with the anonymous token.
        val currentApiToken = apiToken
        val shouldMergeAnonymousToKnown = user?.anonymous == true

        _authState.emit(SessionState.Authenticating)

        when (val res = core.createUser(op.id, op.anonymous)) {
            is ApiResult.Success -> {
                val token = res.data
                handleSuccessfulAuth(token, op.id, op.anonymous)
                deviceInfo?.let { setUserDeviceInfo(it) }
                if (shouldMergeAnonymousToKnown) {
                    if (core.mergeUser(currentApiToken) is ApiResult.Failure) {
                        FedoLogger.logi("failed to merge board users")
                    }
                }
            }

            is ApiResult.Failure -> {
                // HTTP 409 means the id already exists, so the code falls back to authenticating
                // that id.
                if (res is ApiResult.Failure.HttpError && res.code == 409) {
                    FedoLogger.logw("create user failed, user already exists, trying to authenticate...")

                    val authRes = authenticateUser(op.id, op.anonymous)
                    // On failure authenticateUser has already emitted Error, so nothing more is
                    // done.
                    if (authRes.exceptionOrNull() != null) return

                    if (shouldMergeAnonymousToKnown) {
                        if (core.mergeUser(currentApiToken) is ApiResult.Failure) {
                            FedoLogger.logi("failed to merge board users")
                        }
                    }
                    deviceInfo?.let { setUserDeviceInfo(it) }
                } else {
                    FedoLogger.loge("something went wrong creating user, error=$res")
                    _authState.emit(SessionState.Error("failed to create user"))
                }
            }
        }
    }

    private suspend fun run(op: Operation.UpdateUser) {
        var currentUser = user
        if (currentUser == null) {
            FedoLogger.logw("running operation: update user, id is null. Creating new anonymous user")
            val id = UUID.randomUUID().toString()
            val createAnonymousUserOp = Operation.CreateUser(id = id, anonymous = true)
            // This is called directly rather than queued, so the new user is set before the update
            // continues on this same coroutine.
            run(createAnonymousUserOp)

            currentUser = user
            if (currentUser == null) {
                FedoLogger.loge("failed to update user, user is null & failed to create anonymous user")
                return
            }
        }

        when (core.updateUser(currentUser.id, op.displayName, op.email, op.properties)) {
            is ApiResult.Success -> {
                // New keys override old ones. For example, {a=1, b=2} + {b=3} gives {a=1, b=3}.
                // When no properties are passed, the previous ones are kept.
                val properties = run {
                    val local = op.properties ?: return@run currentUser.properties
                    val prev = currentUser.properties ?: return@run local
                    prev + local
                }

                // displayName and email fall back to the stored values when not passed.
                user = User(
                    id = currentUser.id,
                    anonymous = currentUser.anonymous,
                    displayName = op.displayName ?: user?.displayName,
                    email = op.email ?: user?.email,
                    properties = properties,
                )
            }

            is ApiResult.Failure -> FedoLogger.loge("failed to update user")
        }
    }

    private suspend fun run(op: Operation.Logout) {
        // Logout wipes persisted credentials and then creates a fresh anonymous user inline, so no
        // other queued operation runs between the two steps.
        secureStorage.clear()
        user = null
        val id = UUID.randomUUID().toString()
        run(Operation.CreateUser(id, true))
    }

    private suspend fun setUserDeviceInfo(deviceInfo: DeviceInfo) {
        // Without a current user the device info is silently skipped.
        val userId = user?.id ?: return
        val deviceInfoProps = deviceInfo.toStringMap()

        // Device properties are sent to the server only; they are not merged into the local user's
        // properties.
        when (core.updateUser(userId, null, null, deviceInfoProps)) {
            is ApiResult.Success -> {}
            is ApiResult.Failure -> FedoLogger.loge("failed to send device info properties")
        }
    }

    private suspend fun authenticateUser(userId: String, isAnonymous: Boolean): Result<String> {
        FedoLogger.logi("failed to create new user, already exists")

        // try to authenticate user
        when (val res = core.authenticateUser(userId)) {
            is ApiResult.Success -> {
                val token = res.data
                FedoLogger.logi("user authenticated")
                handleSuccessfulAuth(token, userId, isAnonymous)
                return Result.success(token)
            }

            is ApiResult.Failure -> {
                FedoLogger.loge("failed to authenticate user, $res")
                // Error is emitted for observers, while the caller gets a failure Result.
                _authState.emit(SessionState.Error("failed to authenticate"))
            }
        }
        return Result.failure(Exception("failed to authenticate"))
    }

    private suspend fun handleSuccessfulAuth(token: String, userId: String, anonymous: Boolean) {
        // The token is persisted before the fields change and the state is emitted, so collectors
        // reacting to Authenticated already see the new apiToken and user.
        secureStorage.saveToken(token, userId, anonymous)
        apiToken = token
        user = User(userId, anonymous)
        _authState.emit(SessionState.Authenticated)
    }
}
