package com.lanretro.sdk

import com.lanretro.sdk.internal.ResolvedUIConfig
import com.lanretro.sdk.internal.core.DEFAULT_TIMEOUT_IN_MILLIS

/**
 * A set of attributes to configure the current behaviour of Fedo
 *
 * @constructor Create configuration with parameters
 * @param httpTimeoutInMillis the timeout for network requests (API calls) in milliseconds
 * @param debug debug output on logcat
 *
 * @see [Fedo.initialize] to get the details on how to pass in config
 */
data class Config(
    val httpTimeoutInMillis: Long = DEFAULT_TIMEOUT_IN_MILLIS,
    val debug: Boolean = false
)
{
    /**
     * A builder class for [Config] to ease the process of setting the Fedo configuration from Kotlin
     * */
    class Builder {
        /**
         * Defaults match the Config constructor defaults, so an empty builder block yields the
         * same values as Config().
         */
        var timeoutInMillis: Long = DEFAULT_TIMEOUT_IN_MILLIS
        var debug: Boolean = false

        /**
         * Arguments are positional: timeoutInMillis fills httpTimeoutInMillis, so the order must
         * follow the Config constructor.
         */
        fun build() = Config(
            timeoutInMillis,
            debug
        )
    }
}

/**
 * An extension method for [Config] with a purpose to resolve values that would be used by Fedo internally
 *
 * @see [ResolvedUIConfig]
 */
fun Config.resolve(
): ResolvedUIConfig {
    // The request timeout and debug are carried into the resolved config.
    return ResolvedUIConfig(
        httpTimeoutInMillis = httpTimeoutInMillis,
        debug = debug
    )
}
