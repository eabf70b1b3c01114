package com.lanretro.sdk.internal.ui.screens.feedbackEditor.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.lanretro.sdk.internal.MAX_FEEDBACK_BODY_CHARS_COUNT

/** Multi-line description field for the feedback form, showing an inline validation error. */
@Composable
internal fun FeedbackBodyTextField(
    value: String,
    onValueChanged: (String) -> Unit,
    enabled: Boolean,
    focusRequester: FocusRequester,
    error: String?,
    modifier: Modifier = Modifier,
) {
    // maxLength is the limit validateFeedbackInput checks on the trimmed body. The label says
    // optional because validation never rejects an empty body.
    LabeledCountedTextField(
        label = "Details (optional)",
        value = value,
        onValueChange = onValueChanged,
        placeholder = "What problem would this solve? Who is it for? Any context that helps us understand the request.",
        maxLength = MAX_FEEDBACK_BODY_CHARS_COUNT,
        modifier = modifier,
        enabled = enabled,
        focusRequester = focusRequester,
        maxLines = 15,
        errorText = error
    )
}
