/*
 * Serializable comment author details: name, initials, avatar color, and whether the author is an
 * admin.
 */
package com.lanretro.sdk.internal.core.models

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackCommentAuthor(
    val name: String,
    val initials: String,
    val avatarColor: String,
    val isAdmin: Boolean,
)
