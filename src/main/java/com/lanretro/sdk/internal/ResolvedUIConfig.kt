package com.lanretro.sdk.internal

/**
 * Carries the request timeout and the debug flag that FedoRuntime forwards to core.
 */
data class ResolvedUIConfig(
    val httpTimeoutInMillis: Long,
    val debug: Boolean,
)
