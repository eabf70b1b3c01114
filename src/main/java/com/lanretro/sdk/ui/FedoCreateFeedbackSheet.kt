package com.lanretro.sdk.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lanretro.sdk.Fedo
import com.lanretro.sdk.internal.ui.commonComponents.FedoNotInitializedSheet
import com.lanretro.sdk.internal.ui.sheet.InternalFeedbackSheet

/**
 * Modal sheet for creating feedback.
 * Requires Fedo to have been initialized; otherwise a not-initialized sheet is shown.
 * @param onDismiss Callback to close the sheet.
 * @param modifier Modifier applied to the root container.
 */
@Composable
fun FedoCreateFeedbackSheet(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read once into a local so the null check smart-casts it and both branches see one value.
    val runtime = Fedo.runtime
    if (runtime == null) {
        FedoNotInitializedSheet(
            onDismiss = onDismiss,
            modifier = modifier,
        )
        // Without this return the internal sheet would also be composed.
        return
    }
    InternalFeedbackSheet(
        runtime = runtime,
        onDismiss = onDismiss,
        modifier = modifier,
    )
}
