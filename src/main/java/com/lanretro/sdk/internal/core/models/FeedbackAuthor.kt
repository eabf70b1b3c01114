/*
 * Serializable data holder for an author's name, initials and avatar color text.
 */
package com.lanretro.sdk.internal.core.models

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackAuthor(
    val name: String,
    val initials: String,
    val avatarColor: String,
)
