/*
 * Lists five feedback states; names are lowercase, so valueOf lookups must match exactly.
 */
package com.lanretro.sdk.internal.core.models

enum class FeedbackStatus {
    in_review,
    planned,
    in_progress,
    done,
    closed,
}
