/*
 * Closed set of editor states: idle, posting, or an error carrying a message.
 */
package com.lanretro.sdk.internal.ui.screens.feedbackEditor

internal sealed interface FeedbackEditorState {
    data object Idle : FeedbackEditorState
    data object Posting : FeedbackEditorState
    data class Error (val msg : String) : FeedbackEditorState
}
