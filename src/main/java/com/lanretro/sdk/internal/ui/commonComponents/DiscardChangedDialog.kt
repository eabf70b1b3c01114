/*
 * Confirmation dialog with Discard and Keep editing buttons, each reporting back through its
 * callback.
 */
package com.lanretro.sdk.internal.ui.commonComponents

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Asks before unsaved text is thrown away. Dismissing the dialog counts as keep editing.
 */
@Composable
internal fun DiscardChangedDialog(
    onDiscard: () -> Unit,
    onKeepEditing: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Nothing here hides the dialog. The caller shows it by composing it and must stop composing
    // it in both callbacks, or it stays open.
    AlertDialog(
        onDismissRequest = onKeepEditing,
        confirmButton = {
            TextButton(onClick = onDiscard) { Text("Discard") }
        },
        modifier = modifier,
        dismissButton = {
            TextButton(onClick = onKeepEditing) { Text("Keep editing") }
        },
        title = { Text("Discard changes?") },
        text = { Text("What you have written will be lost.") },
    )
}
