@file:JvmName("ConfigKt")

package com.lanretro.sdk

import com.lanretro.sdk.internal.ResolvedUIConfig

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
