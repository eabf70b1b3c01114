/*
 * Serializable comment record with id, body text, a myComment flag, author and createdAt string.
 */
package com.lanretro.sdk.internal.core.models

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackComment(
    val id: String,
    val body: String,
    val myComment: Boolean,
    val author: FeedbackCommentAuthor,
    val createdAt: String,
)
