package com.lanretro.sdk.internal.ui.commonComponents

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.lanretro.sdk.internal.core.models.FeedbackStatus

@Composable
fun FeedbackStatus.label(): String = when (this) {
    FeedbackStatus.in_review -> "In review"
    FeedbackStatus.planned -> "Planned"
    FeedbackStatus.in_progress -> "In progress"
    // Labels differ from enum names: done shows "Complete" and closed shows "Declined".
    FeedbackStatus.done -> "Complete"
    FeedbackStatus.closed -> "Declined"
}

@Composable
fun FeedbackStatus.dotColor(): Color = when (this) {
    FeedbackStatus.in_review -> MaterialTheme.colorScheme.primary
    FeedbackStatus.planned -> MaterialTheme.colorScheme.tertiary
    FeedbackStatus.in_progress -> MaterialTheme.colorScheme.secondary
    FeedbackStatus.done -> MaterialTheme.colorScheme.primaryContainer
    FeedbackStatus.closed -> MaterialTheme.colorScheme.error
}
