/*
 * Renders one form field of the feedback editor: an outlined text field whose supporting line
 * holds an optional error on the left and a length counter on the right. The caller owns the text
 * and both focus requesters. This composable only reports edits through onValueChange, and, when
 * nextFocusRequester is given, it moves focus there on the IME Next action.
 */
package com.lanretro.sdk.internal.ui.screens.feedbackEditor.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization

/**
 * Outlined text field with a label, a placeholder, an error line and a "length/maxLength" counter.
 * Text over maxLength is kept, not cut: the counter turns to the error colour and the validation
 * of the form reports it. With a nextFocusRequester the IME action is Next and moves focus there.
 */
@Composable
internal fun LabeledCountedTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    maxLength: Int,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    nextFocusRequester: FocusRequester? = null,
    maxLines: Int = Int.MAX_VALUE,
    errorText: String? = null,
) {
    // fillMaxWidth is applied after the caller's modifier, so the field always fills the width its
    // parent offers. focusRequester binds the caller's requester, so other code can focus this
    // field.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .focusRequester(focusRequester),
        enabled = enabled,
        label = { Text(label) },
        placeholder = { Text(placeholder) },
        supportingText = {
            // The error, if any, on the left; the counter always on the right.
            Row {
                // An empty string keeps the weighted slot in place when there is no error, so the
                // counter stays pinned to the right.
                Text(
                    text = errorText ?: "",
                    modifier = Modifier.weight(1f),
                )
                // Counts characters as String.length does. Text of 120 characters with maxLength
                // 100 reads "120/100" in the error colour; at exactly 100 it keeps the normal
                // colour.
                Text(
                    text = "${value.length}/$maxLength",
                    color = if (value.length > maxLength) {
                        MaterialTheme.colorScheme.error
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                )
            }
        },
        isError = errorText != null,
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.Sentences,
            imeAction = if (nextFocusRequester != null) ImeAction.Next else ImeAction.Default,
        ),
        keyboardActions = KeyboardActions(onNext = { nextFocusRequester?.requestFocus() }),
        maxLines = maxLines,
    )
}
