package com.lanretro.sdk.internal.core

import com.lanretro.sdk.BuildConfig
import com.lanretro.sdk.internal.core.internal.ResolvedCoreConfig

/**
 * Default request timeout: 10,000 ms, i.e. 10 seconds.
 */
const val DEFAULT_TIMEOUT_IN_MILLIS = 10_000L
val DEFAULT_HTTP_LOG_LEVEL = HttpLogLevel.NONE

open class CoreConfig internal constructor(
    val timeoutInMillis: Long,
    val httpLogLevel: HttpLogLevel,
    val debug: Boolean
) {
    /**
     * Builder starts from the defaults: no HTTP logging, and debug follows the SDK build type.
     */
    class Builder : CoreConfig(
        timeoutInMillis = DEFAULT_TIMEOUT_IN_MILLIS,
        httpLogLevel = DEFAULT_HTTP_LOG_LEVEL,
        debug = BuildConfig.DEBUG
    ) {

        /**
         * Copies the builder's current values into a plain CoreConfig.
         */
        fun build() = CoreConfig(
            timeoutInMillis = timeoutInMillis,
            httpLogLevel = httpLogLevel,
            debug = debug
        )
    }

}

/**
 * Adds the API key and base URL that only become known in FedoCore.create.
 */
internal fun CoreConfig.resolve(apiKey: String, baseURl: String): ResolvedCoreConfig = ResolvedCoreConfig(
    baseURl = baseURl,
    apiKey = apiKey,
    timeoutInMillis = timeoutInMillis,
    httpLogLevel = httpLogLevel,
    debug = debug
)
