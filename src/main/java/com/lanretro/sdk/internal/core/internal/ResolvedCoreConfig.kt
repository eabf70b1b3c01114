package com.lanretro.sdk.internal.core.internal

import com.lanretro.sdk.internal.core.HttpLogLevel

/**
 * Immutable, fully-resolved core SDK configuration used at runtime.
 */
data class ResolvedCoreConfig(
    val baseURL: String,
    val apiKey: String,
    val timeoutInMillis: Long,
    val httpLogLevel: HttpLogLevel,
    val debug: Boolean,
)
