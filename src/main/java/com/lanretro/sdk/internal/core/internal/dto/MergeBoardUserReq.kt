/*
 * Serializable merge request carrying a single token; validate returns a failed Result when the
 * token is empty or whitespace-only, and success otherwise.
 */
package com.lanretro.sdk.internal.core.internal.dto

import com.lanretro.sdk.internal.core.internal.validation.RequestValidator
import kotlinx.serialization.Serializable

@Serializable
internal data class MergeBoardUserReq(
    val sourceBoardUserToken: String,
) : RequestValidator {

    override fun validate() = when {
        sourceBoardUserToken.isBlank() -> Result.failure(Exception("`sourceBoardUserId` should not be blank"))
        else -> Result.success(Unit)
    }

}
