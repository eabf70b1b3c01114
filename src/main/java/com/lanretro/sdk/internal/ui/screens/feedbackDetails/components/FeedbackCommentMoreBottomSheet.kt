/*
 * Shows a modal bottom sheet of actions for a feedback comment: Copy is always offered, while Edit
 * and Delete appear only when the caller's flags allow them. Each row runs its own callback on
 * tap, and swiping the sheet away or tapping outside it calls onDismiss. The rows do not call
 * onDismiss or hide the sheet, so the caller decides whether the sheet closes after an action,
 * typically by no longer composing it.
 */
package com.lanretro.sdk.internal.ui.screens.feedbackDetails.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.lanretro.sdk.R

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeedbackCommentMoreBottomSheet(
    showEdit: Boolean,
    showDelete: Boolean,
    onCopy: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Remembered so the sheet's state survives recomposition; skipping the partially expanded stop
    // makes the sheet open straight to full height instead of resting at half height first.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The caller's modifier is kept and 16dp of bottom padding is added to it, so a
    // caller-supplied modifier cannot remove that padding.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier.padding(bottom = 16.dp),
        sheetState = sheetState
    ) {
        // Copy Content
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onCopy)
                .padding(vertical = 16.dp, horizontal = 20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The description is null because the text beside the icon already labels the row, so
            // screen readers announce the label once.
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.copy),
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurface
            )
            Spacer(Modifier.width(16.dp))
            Text(
                text = "Copy Content",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge
            )
        }

        // When showEdit is false the row is not composed at all, so no blank slot is left and the
        // Delete row moves up.
        if (showEdit) {
            // Edit
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onEdit)
                    .padding(vertical = 16.dp, horizontal = 20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = ImageVector.vectorResource(R.drawable.edit),
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurface
                )
                Spacer(Modifier.width(16.dp))
                Text(
                    text = "Edit",
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }

        if (showDelete) {
            // Delete
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onDelete)
                    .padding(vertical = 16.dp, horizontal = 20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The error color on both the icon and the label sets this destructive action
                // apart from the onSurface-colored rows above it.
                Icon(
                    imageVector = ImageVector.vectorResource(R.drawable.delete),
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.error
                )
                Spacer(Modifier.width(16.dp))
                Text(
                    text = "Delete",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }

        // Bottom inset for nav bar
        Spacer(Modifier.navigationBarsPadding())
    }
}
