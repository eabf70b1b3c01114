/*
 * Serializable request holding one external id; validate reports a bad id as a failed Result
 * instead of throwing.
 */
package com.lanretro.sdk.internal.core.internal.dto

import com.lanretro.sdk.internal.core.internal.validation.RequestValidator
import kotlinx.serialization.Serializable

@Serializable
internal data class AuthenticateUserReq(val externalId: String) : RequestValidator {
    override fun validate(): Result<Unit> {
        // isBlank also rejects whitespace-only ids, such as three spaces.
        if (externalId.isBlank()) {
            return Result.failure(Exception("external id is empty"))
        }
        return Result.success(Unit)
    }
}
