/*
 * Provides the editor's title input as a thin wrapper around LabeledCountedTextField, with a fixed
 * label and placeholder, three lines at most, and a length cap of MAX_FEEDBACK_TITLE_CHARS_COUNT.
 */
package com.lanretro.sdk.internal.ui.screens.feedbackEditor.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.lanretro.sdk.internal.MAX_FEEDBACK_TITLE_CHARS_COUNT

@Composable
fun FeedbackTitleTextField(
    title: String,
    onValueChanged: (String) -> Unit,
    enabled: Boolean,
    error: String?,
    focusRequester: FocusRequester,
    nextFocusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    // The caller owns the title state, and the focus requesters and error text pass through
    // unchanged.
    LabeledCountedTextField(
        label = "Title *",
        value = title,
        onValueChange = onValueChanged,
        placeholder = "Summarize your idea in a line",
        maxLength = MAX_FEEDBACK_TITLE_CHARS_COUNT,
        modifier = modifier,
        enabled = enabled,
        focusRequester = focusRequester,
        nextFocusRequester = nextFocusRequester,
        maxLines = 3,
        errorText = error
    )
}
