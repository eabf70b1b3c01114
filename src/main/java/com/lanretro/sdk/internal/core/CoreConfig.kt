/*
 * Holds the core network settings (timeout, HTTP log level and debug flag) with defaults and a
 * mutable Builder. A resolve step combines these settings with an API key and base URL into a
 * ResolvedCoreConfig.
 */
package com.lanretro.sdk.internal.core

import com.lanretro.sdk.BuildConfig
import com.lanretro.sdk.internal.core.internal.ResolvedCoreConfig

const val DEFAULT_TIMEOUT_IN_MILLIS = 10_000L
val DEFAULT_HTTP_LOG_LEVEL = HttpLogLevel.NONE

data class CoreConfig(val timeoutInMillis: Long = DEFAULT_TIMEOUT_IN_MILLIS, val httpLogLevel: HttpLogLevel = DEFAULT_HTTP_LOG_LEVEL, val debug: Boolean = BuildConfig.DEBUG) {

    /**
     * Mutable builder that starts from the defaults: 10 second timeout, no HTTP logging, and debug
     * follows the SDK build type.
     */
    class Builder {
        var timeoutInMillis: Long = DEFAULT_TIMEOUT_IN_MILLIS
        var httpLogLevel: HttpLogLevel = DEFAULT_HTTP_LOG_LEVEL
        var debug: Boolean = BuildConfig.DEBUG
        fun build(): CoreConfig {
            return CoreConfig(timeoutInMillis,
                httpLogLevel,
                debug)
        }
    }
}

/**
 * Copies each setting unchanged; apiKey and baseUrl come only from the caller, not from
 * CoreConfig.
 */
internal fun CoreConfig.resolve(apiKey: String, baseUrl: String): ResolvedCoreConfig = ResolvedCoreConfig(
    baseURL = baseUrl,
    apiKey = apiKey,
    timeoutInMillis = timeoutInMillis,
    httpLogLevel = httpLogLevel,
    debug = debug
)
