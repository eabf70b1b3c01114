/*
 * Wires one SDK instance from a context, API key and config. Core gets the timeout, the debug flag
 * and a token provider, and a session manager is then built over core, device info and a
 * credential store. Properties initialize in declaration order, so core exists before the init
 * block creates the session manager. Each public user method forwards straight to the session
 * manager.
 */
package com.lanretro.sdk.internal

import android.content.Context
import com.lanretro.sdk.internal.core.FedoCore
import com.lanretro.sdk.internal.core.FedoTokenProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal const val ERROR_SET_USER_ID_FIRST = "user id is null, you need to call `Fedo.setUserID()` first"

internal class FedoRuntime(
    context: Context,
    apiKey: String,
    private val cfg: ResolvedUIConfig,
) {
    /**
     * SupervisorJob keeps one failing coroutine from cancelling the scope or its siblings.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val secureStorage = SecureStorage(CREDENTIALS_STORE_FILE_NAME, context)

    /**
     * Reads sessionManager only when core calls refreshToken, not when this object is built.
     */
    private val tokenProvider = object : FedoTokenProvider {
        override suspend fun refreshToken(): Result<String> {
            FedoLogger.logd("refreshing token...")
            return sessionManager.refreshToken()
        }
    }

    internal val core:FedoCore = FedoCore.create(
        context = context,
        apiKey = apiKey,
        tokenProvider = tokenProvider,
        cfgBuilder = {
            timeoutInMillis = cfg.httpTimeoutInMillis
            debug = cfg.debug
        }
    )

    internal var sessionManager: SessionManager

    init {
        val deviceInfo = collectDeviceInfo(context)
        sessionManager = SessionManager(
            deviceInfo = deviceInfo,
            secureStorage = secureStorage,
            core = core,
            coroutineScope = coroutineScope
        )
    }

    fun setUserID(id: String) {
        sessionManager.setUserID(id)
    }

    fun setUserDisplayName(name: String) {
        sessionManager.updateUser(displayName = name)
    }

    fun setUserEmail(email: String) {
        sessionManager.updateUser(email = email)
    }

    fun setUserProperty(key: String, value: String) {
        // Each call sends a one-entry map, so setting several properties takes several calls.
        sessionManager.updateUser(properties = mapOf(key to value))
    }

    fun logout() {
        sessionManager.logout()
    }
}
