/*
 * Trims the title and body, checks the title for blankness and length and the body for length
 * only, and returns Valid only when neither check produced a message.
 */
package com.lanretro.sdk.internal.ui.screens.feedbackEditor

import com.lanretro.sdk.internal.MAX_FEEDBACK_BODY_CHARS_COUNT
import com.lanretro.sdk.internal.MAX_FEEDBACK_TITLE_CHARS_COUNT

/** Validates the trimmed title and body and returns a [FeedbackValidationResult] with per-field error messages. */
internal fun validateFeedbackInput(title: String, body: String): FeedbackValidationResult {
    val trimmedTitle = title.trim()
    val trimmedBody = body.trim()
    val titleError = when {
        // A title of only spaces, such as "   ", trims to empty and fails here.
        trimmedTitle.isBlank() -> "Title is required"
        trimmedTitle.length > MAX_FEEDBACK_TITLE_CHARS_COUNT -> "Title must be 200 characters or less"
        else -> null
    }
    val bodyError = when {
        // An empty body passes, since only its length is checked.
        trimmedBody.length > MAX_FEEDBACK_BODY_CHARS_COUNT -> "Description must be 5000 characters or less"
        else -> null
    }
    return if (titleError == null && bodyError == null) {
        FeedbackValidationResult.Valid
    } else {
        // Both messages can be set at once, so each field shows its own error.
        FeedbackValidationResult.Invalid(titleError = titleError, bodyError = bodyError)
    }
}
