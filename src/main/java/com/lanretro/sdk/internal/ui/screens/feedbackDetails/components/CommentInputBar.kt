package com.lanretro.sdk.internal.ui.screens.feedbackDetails.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.lanretro.sdk.R
import com.lanretro.sdk.internal.ui.commonComponents.FedoWatermark
import com.lanretro.sdk.ui.LocalFeedbackScreenStyle

/**
 * Bottom comment composer.
 *
 * Multi-line input + animated send-button, wrapped in a tonal [Surface] whose
 * content is padded for the navigation bars via [navigationBarsPadding]. The
 * send button animates its container and icon colours between
 * [ColorScheme.primaryContainer] / [ColorScheme.onPrimaryContainer] and
 * [ColorScheme.surfaceVariant] / [ColorScheme.onSurfaceVariant] depending on
 * whether a comment can currently be sent.
 *
 * Sending is signalled via [onSend] — the composer holds no internal draft
 * state. Callers are expected to:
 *  - Hold the draft themselves.
 *  - Perform the actual send and clear `value` afterwards.
 *  - Flip [sendingComment] so the button shows a spinner during the request.
 *
 * The background colour is read from [LocalFeedbackScreenStyle], so the
 * composer adopts the screen's `FedoFeedbackScreenStyle.containerColor`.
 *
 * @param sendingComment Whether a send is currently in flight. While true
 *   the TextField is disabled and the send button shows a progress spinner.
 * @param value Current draft text. Two-way bound with [onValueChange].
 * @param onValueChange Emitted on every edit of the text field.
 * @param onSend Emitted when the user taps send.
 * @param modifier Outer [Surface] modifier.
 * @param placeholder Placeholder shown when [value] is empty. Defaults to a
 *   generic "Add a comment".
 */
@Composable
internal fun CommentInputBar(
    sendingComment: Boolean,
    value: String,
    onValueChange: (String) -> Unit,
    onSend: () -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "Add a comment",
) {
    // `remember(value, sendingComment)` so the derived state only
    // re-evaluates when the underlying inputs actually change.
    val canSend by remember(value, sendingComment) {
        // Whitespace-only drafts count as empty. For example, "   " leaves the button disabled,
        // and "  ok " enables it. The value is sent unchanged.
        derivedStateOf { value.isNotBlank() && !sendingComment }
    }
    // Both colours animate whenever canSend flips, for example when the first non-blank character
    // is typed or a send starts.
    val sendContainerColor by animateColorAsState(
        targetValue = if (canSend) {
            MaterialTheme.colorScheme.primaryContainer
        } else {
            MaterialTheme.colorScheme.surfaceVariant
        },
        label = "sendContainerColor",
    )
    val sendIconColor by animateColorAsState(
        targetValue = if (canSend) {
            MaterialTheme.colorScheme.onPrimaryContainer
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        },
        label = "sendIconColor",
    )

    Surface(
        modifier = modifier.fillMaxWidth(),
        color = LocalFeedbackScreenStyle.current.containerColor,
        tonalElevation = 4.dp,
        shadowElevation = 4.dp,
    ) {
        // The navigation-bar padding is applied inside the Surface. Its background still reaches
        // the screen edge, while the row and watermark stay above the system bar.
        Column(
            modifier = Modifier.fillMaxWidth().navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

        // Bottom alignment keeps the send button level with the last text line as the field grows
        // to six lines.
        Row(
            modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            // All three container colours are the same, so disabling the field during a send
            // doesn't change its background. The indicator lines are hidden in every state.
            val colors = TextFieldDefaults.colors(
                focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                cursorColor = MaterialTheme.colorScheme.primary,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
            )
            // The field is disabled while a send is in flight, so the draft can't change between
            // the tap and the caller clearing it.
            TextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.weight(1f),
                enabled = !sendingComment,
                textStyle = MaterialTheme.typography.bodyMedium,
                placeholder = {
                    Text(
                        text = placeholder,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                },
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                maxLines = 6,
                shape = MaterialTheme.shapes.extraLarge,
                colors = colors,
            )
            // Tapping only fires onSend while canSend holds, so blank drafts and taps during a
            // request never reach the caller. A repeat tap is blocked only once the caller sets
            // sendingComment to true.
            Surface(
                onClick = onSend,
                modifier = Modifier.size(48.dp),
                enabled = canSend,
                shape = MaterialTheme.shapes.medium,
                color = sendContainerColor,
                contentColor = sendIconColor,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // The spinner replaces the icon at the same 20dp size, so the 48dp button
                    // doesn't change size. canSend is false here, which gives the button its
                    // inactive tones.
                    if (sendingComment) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            strokeWidth = 1.dp,
                        )
                    } else {
                        // The Icon takes its default tint from the Surface contentColor, so it
                        // follows the animated sendIconColor.
                        Icon(
                            imageVector = ImageVector.vectorResource(R.drawable.send),
                            contentDescription = "Send comment",
                            modifier = Modifier.size(20.dp),
                        )
                    }
                }
            }
        }

            // The watermark sits below the input row, inside the same padded column, so it stays
            // above the navigation bar.
            FedoWatermark()
        }
    }


}

// region ── Previews ──────────────────────────────────────────────────────────

/** Empty composer — send button in its inactive (surface-variant) tone. */
@Preview(showBackground = true)
@Composable
private fun CommentInputBarEmptyPreview() {
    MaterialTheme {
        CommentInputBar(
            sendingComment = false,
            value = "",
            onValueChange = {},
            onSend = {},
        )
    }
}

/**
 * Composer with enough text that the primary-container send-button gets
 * activated.
 */
@Preview(showBackground = true)
@Composable
private fun CommentInputBarWithTextPreview() {
    MaterialTheme {
        CommentInputBar(
            sendingComment = false,
            value = "Looks good to me!",
            onValueChange = {},
            onSend = {},
        )
    }
}

/** Composer with a multi-line draft. */
@Preview(showBackground = true)
@Composable
private fun CommentInputBarMultilinePreview() {
    MaterialTheme {
        CommentInputBar(
            sendingComment = false,
            value = "First line\nSecond line\nThird line",
            onValueChange = {},
            onSend = {},
        )
    }
}

/**
 * Mid-send state: draft is filled, button shows a spinner, TextField is
 * disabled.
 */
@Preview(showBackground = true)
@Composable
private fun SendingCommentPreview() {
    // Blank drafts are never shown with a spinner, because the caller only sets sendingComment
    // after a non-blank draft was sent.
    MaterialTheme {
        CommentInputBar(
            sendingComment = true,
            value = "Sending this comment",
            onValueChange = {},
            onSend = {},
        )
    }
}

// endregion
