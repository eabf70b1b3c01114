/*
 * Models one feedback entry, with flags for the viewer's authorship and vote, as a
 * kotlinx.serialization data class.
 */
package com.lanretro.sdk.internal.core.models

import kotlinx.serialization.Serializable

/**
 * createdAt is kept as a raw String, so deserialization never parses it as a date.
 */
@Serializable
public data class Feedback(
    val id: String,
    val title: String,
    val body: String,
    val myFeedback: Boolean,
    val voted: Boolean,
    val commentsCount: Int,
    val votesCount: Int,
    val author: FeedbackAuthor,
    val status: FeedbackStatus,
    val createdAt: String,
)
