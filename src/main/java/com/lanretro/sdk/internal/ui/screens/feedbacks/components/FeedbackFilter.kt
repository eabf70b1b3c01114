package com.lanretro.sdk.internal.ui.screens.feedbacks.components

import com.lanretro.sdk.internal.core.models.FeedbackStatus

/**
 * Active filter for the feedback list.
 *
 * [All] shows feedbacks regardless of status.
 * [ByStatus] shows only feedbacks with the given status.
 */
internal sealed interface FeedbackFilter {
    data object All : FeedbackFilter
    /**
     * Instances with the same status compare equal, as data classes compare by value.
     */
    data class ByStatus(val status: FeedbackStatus) : FeedbackFilter
}
