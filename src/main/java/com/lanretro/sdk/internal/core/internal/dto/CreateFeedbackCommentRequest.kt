/*
 * Serializable feedback-comment request whose validate reports problems as a failed Result rather
 * than throwing.
 */
package com.lanretro.sdk.internal.core.internal.dto

import com.lanretro.sdk.internal.core.internal.FEEDBACK_COMMENT_BODY_MAX_CHARS
import com.lanretro.sdk.internal.core.internal.validation.RequestValidator
import kotlinx.serialization.Serializable

@Serializable
internal data class CreateFeedbackCommentRequest(
    val body: String,
) : RequestValidator {

    override fun validate() = when {
        // A blank body passes; only non-blank text longer than the limit fails.
        !body.isBlank() && body.length > FEEDBACK_COMMENT_BODY_MAX_CHARS -> Result.failure(Exception("invalid body"))
        else -> Result.success(Unit)
    }
}
