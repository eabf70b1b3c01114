/*
 * Serializable response body whose single field is a token string.
 */
package com.lanretro.sdk.internal.core.internal.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateBoardUserResponse(
    val token: String,
)
