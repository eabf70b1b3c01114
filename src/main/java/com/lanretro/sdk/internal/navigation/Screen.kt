/*
 * Declares the serializable navigation destinations, where the editor and details screens carry a
 * feedback ID.
 */
package com.lanretro.sdk.internal.navigation

import kotlinx.serialization.Serializable

@Serializable
internal sealed interface Screen {
    @Serializable
    data object FedoNotInitialized : Screen

    @Serializable
    data object Feedbacks : Screen

    /**
     * feedbackID defaults to null, so this screen can be created without naming a feedback.
     */
    @Serializable
    data class FeedbackEditor(val feedbackID: String? = null) : Screen

    @Serializable
    data class FeedbackDetails(val feedbackID: String) : Screen
}
