package com.lanretro.sdk.internal.ui.screens.feedbackEditor

/** Outcome of validating the feedback form input. */
internal sealed interface FeedbackValidationResult {
    /** The input passed validation. */
    data object Valid : FeedbackValidationResult

    /** The input failed validation; each non-null value is an error message for its field. */
    data class Invalid(val titleError: String?, val bodyError: String?) : FeedbackValidationResult
}
