package com.lanretro.sdk.internal.core.internal.dto

import com.lanretro.sdk.internal.core.internal.validation.RequestValidator
import kotlinx.serialization.Serializable

@Serializable
internal data class CreateFeedbackCommentRequest(
    val body: String,
) : RequestValidator {

    override fun validate() = when {
        // An empty or blank body passes; only non-blank bodies over 5,000 chars fail.
        !body.isBlank() && body.length > 5_000 -> Result.failure(Exception("invalid body"))
        else -> Result.success(Unit)
    }
}
