/*
 * Kotlinx-serializable value that holds a single token string and nothing else.
 */
package com.lanretro.sdk.internal.core.internal.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class AuthenticateBoardUserResponse(
    val token: String,
)
