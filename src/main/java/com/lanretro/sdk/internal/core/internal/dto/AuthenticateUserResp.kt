/*
 * Serializable value holding one token string, the same shape as AuthenticateBoardUserResponse.
 */
package com.lanretro.sdk.internal.core.internal.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class AuthenticateUserResp(val token: String)
