/*
 * Serializable request for creating a board user; validate reports problems as a failed Result
 * instead of throwing, and checks the external id first, so only the first failure is returned.
 */
package com.lanretro.sdk.internal.core.internal.dto

import com.lanretro.sdk.internal.core.internal.validation.RequestValidator
import com.lanretro.sdk.internal.core.internal.validation.isValidEmail
import kotlinx.serialization.Serializable

@Serializable
data class CreateBoardUserRequest(
    val externalId: String,
    val anonymous: Boolean,
    val displayName: String?,
    val email: String?,
    val properties: Map<String, String>?,
) : RequestValidator {
    override fun validate(): Result<Unit> {
        if (externalId.isBlank()) {
            return Result.failure(Exception("external id is empty"))
        }

        // A null or blank email is treated as absent and passes without a format check.
        if (!email.isNullOrBlank()) {
            if (!email.isValidEmail()) {
                return Result.failure(Exception("invalid email"))
            }
        }

        return Result.success(Unit)
    }
}
