package com.lanretro.sdk.internal.core.internal.dto

import com.lanretro.sdk.internal.core.internal.validation.RequestValidator
import kotlinx.serialization.Serializable

@Serializable
internal data class CreateFeedbackRequest(
    val title: String,
    val body: String,
) : RequestValidator {

    override fun validate() = when {
        // Title is checked first, so a request with both fields bad reports only the title.
        title.isBlank() || title.length > 200 -> Result.failure(Exception("invalid title"))
        !body.isBlank() && body.length > 5_000 -> Result.failure(Exception("invalid body"))
        else -> Result.success(Unit)
    }
}
