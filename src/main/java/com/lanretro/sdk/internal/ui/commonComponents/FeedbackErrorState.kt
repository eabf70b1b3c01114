/*
 * Centred error block with a title, a hint and a Retry button. It holds no state, so what Retry
 * does is up to the caller, which in the details screen is retryLoading.
 */
package com.lanretro.sdk.internal.ui.commonComponents

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Shown when loading failed; Retry goes through the caller's callback.
 */
@Composable
internal fun FeedbackErrorState(
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The 24dp padding is added after the caller's modifier, so it sits inside whatever size or
    // position the caller sets.
    Column(
        modifier = modifier.padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "Couldn't load feedback",
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center,
        )
        // onSurfaceVariant makes the hint quieter than the title above it.
        Text(
            "Check your connection and try again.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        Button(onClick = onRetry) {
            Text("Retry")
        }
    }
}
