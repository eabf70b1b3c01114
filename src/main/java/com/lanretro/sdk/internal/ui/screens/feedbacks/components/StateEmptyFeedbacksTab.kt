/*
 * Fills an empty board tab with a message that names the tab's filter and a button that calls
 * onCreateFeedback. The content is centred and scrollable even when it is short.
 */
package com.lanretro.sdk.internal.ui.screens.feedbacks.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lanretro.sdk.internal.ui.commonComponents.label

/**
 * Shown for a tab with no feedback; names the tab's filter and offers to suggest feedback.
 */
@Composable
internal fun FeedbackEmptyState(
    filter: FeedbackFilter,
    onCreateFeedback: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Scrollable, so pull to refresh also works on an empty tab.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The when covers both filter kinds with no else, so a new FeedbackFilter kind will not
        // compile here until it gets a message. A status filter shows its status through label(),
        // inside quotes.
        Text(
            text = when (filter) {
                FeedbackFilter.All -> "No feedback yet"
                is FeedbackFilter.ByStatus -> "No feedback in \"${filter.status.label()}\""
            },
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center,
        )
        // This second line is the same for every filter.
        Text(
            text = "Have an idea? Let us know.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        // The button only reports the tap; opening the editor is up to the caller.
        Button(onClick = onCreateFeedback) {
            Text("Suggest feedback")
        }
    }
}
