/*
 * Holds a serializable feedback edit and checks title and body against length limits, returning
 * the first rule broken as a failure.
 */
package com.lanretro.sdk.internal.core.internal.dto

import com.lanretro.sdk.internal.core.internal.FEEDBACK_BODY_MAX_CHARS
import com.lanretro.sdk.internal.core.internal.FEEDBACK_TITLE_MAX_CHARS
import com.lanretro.sdk.internal.core.internal.validation.RequestValidator
import kotlinx.serialization.Serializable

@Serializable
data class UpdateFeedbackRequest(
    val title: String,
    val body: String
) : RequestValidator {
    override fun validate(): Result<Unit> =
        if (title.isBlank() || title.length > FEEDBACK_TITLE_MAX_CHARS) {
            Result.failure(Exception("invalid title"))
        } else if (body.isNotBlank() && body.length > FEEDBACK_BODY_MAX_CHARS) {
            Result.failure(Exception("invalid body"))
        } else {
            Result.success(Unit)
        }

}
