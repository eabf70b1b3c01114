package com.lanretro.sdk.internal

/**
 * Carries the debug flag that FedoRuntime forwards to core via setDebug.
 */
data class ResolvedUIConfig(
    val debug: Boolean,
)
