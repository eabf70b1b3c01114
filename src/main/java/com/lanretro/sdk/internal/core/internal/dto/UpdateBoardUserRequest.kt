/*
 * Holds a serializable board-user update and rejects it when the external id is blank or a
 * supplied email is malformed.
 */
package com.lanretro.sdk.internal.core.internal.dto

import com.lanretro.sdk.internal.core.internal.validation.RequestValidator
import com.lanretro.sdk.internal.core.internal.validation.isValidEmail
import kotlinx.serialization.Serializable

@Serializable
data class UpdateBoardUserRequest(
    val externalId: String,
    val displayName: String?,
    val email: String?,
    val properties: Map<String, String>?
) : RequestValidator {
    override fun validate(): Result<Unit> {
        // Whitespace-only ids also count as blank, and this check runs first, so it wins over a
        // bad email.
        if (externalId.isBlank()) {
            return Result.failure(Exception("external id is empty"))
        }
        // A null or blank email means no email and passes; only non-blank values reach
        // isValidEmail.
        if (!email.isNullOrBlank() && !email.isValidEmail()) {
            return Result.failure(Exception("invalid email"))
        }
        return Result.success(Unit)
    }

}
