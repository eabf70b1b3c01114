/*
 * Constants shared inside the SDK: character limits for feedback and comment input, the file name
 * of the credentials store, and the fixed order of the five feedback statuses.
 */
package com.lanretro.sdk.internal

import com.lanretro.sdk.internal.core.models.FeedbackStatus

/**
 * Maximum character counts for feedback title, body and comment text.
 */
internal const val MAX_FEEDBACK_TITLE_CHARS_COUNT = 200

internal const val MAX_FEEDBACK_BODY_CHARS_COUNT = 5000

internal const val MAX_FEEDBACK_COMMENT_CHARS_COUNT = 2000

internal const val CREDENTIALS_STORE_FILE_NAME = "encrypted_credentials.preferences_pb"

/**
 * Display order of feedback statuses, in_progress first and closed last.
 */
internal val feedbacksStatusOrder = listOf(
    FeedbackStatus.in_progress,
    FeedbackStatus.planned,
    FeedbackStatus.in_review,
    FeedbackStatus.done,
    FeedbackStatus.closed,
)
