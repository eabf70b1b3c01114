package com.lanretro.sdk.internal.core.internal.dto

import com.lanretro.sdk.internal.core.internal.validation.RequestValidator
import kotlinx.serialization.Serializable

@Serializable
data class UpdateFeedbackRequest(
    val title: String,
    val body: String
) : RequestValidator {
    override fun validate(): Result<Unit> =
        if (title.isBlank() || title.length > 200) {
            Result.failure(Exception("invalid title"))
        } else if (body.isNotBlank() && body.length > 5000) {
            Result.failure(Exception("invalid body"))
        } else {
            Result.success(Unit)
        }

}
