/*
 * Serializable feedback request; validate checks title before body, so a request bad in both
 * reports only the title error.
 */
package com.lanretro.sdk.internal.core.internal.dto

import com.lanretro.sdk.internal.core.internal.FEEDBACK_BODY_MAX_CHARS
import com.lanretro.sdk.internal.core.internal.FEEDBACK_TITLE_MAX_CHARS
import com.lanretro.sdk.internal.core.internal.validation.RequestValidator
import kotlinx.serialization.Serializable

@Serializable
internal data class CreateFeedbackRequest(
    val title: String,
    val body: String,
) : RequestValidator {

    override fun validate() = when {
        // Title is required: blank or over-limit fails.
        title.isBlank() || title.length > FEEDBACK_TITLE_MAX_CHARS -> Result.failure(Exception("invalid title"))
        // Blank bodies pass; only long text fails.
        !body.isBlank() && body.length > FEEDBACK_BODY_MAX_CHARS -> Result.failure(Exception("invalid body"))
        else -> Result.success(Unit)
    }
}
