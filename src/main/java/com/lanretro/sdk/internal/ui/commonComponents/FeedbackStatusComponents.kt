/*
 * Turns a feedback status into display text and a theme colour, and draws them side by side as a
 * small badge. FeedbackStatusLabel calls both extensions on the same status. Both `when`
 * expressions must cover every status value to compile, so a new value needs a branch in each.
 */
package com.lanretro.sdk.internal.ui.commonComponents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lanretro.sdk.internal.core.models.FeedbackStatus

/**
 * The text is fixed English written inline here.
 */
@Composable
fun FeedbackStatus.label(): String = when (this) {
    FeedbackStatus.in_review -> "In review"
    FeedbackStatus.planned -> "Planned"
    FeedbackStatus.in_progress -> "In progress"
    // The label differs from the value name: done shows as Complete, and closed shows as Declined.
    FeedbackStatus.done -> "Complete"
    FeedbackStatus.closed -> "Declined"
}

/**
 * Reads the current MaterialTheme colour scheme, so the dot follows whatever theme wraps the
 * caller.
 */
@Composable
fun FeedbackStatus.dotColor(): Color = when (this) {
    FeedbackStatus.in_review -> MaterialTheme.colorScheme.primary
    FeedbackStatus.planned -> MaterialTheme.colorScheme.tertiary
    FeedbackStatus.in_progress -> MaterialTheme.colorScheme.secondary
    FeedbackStatus.done -> MaterialTheme.colorScheme.primaryContainer
    FeedbackStatus.closed -> MaterialTheme.colorScheme.error
}

/**
 * The status as a coloured dot followed by its label.
 */
@Composable
internal fun FeedbackStatusLabel(
    status: FeedbackStatus,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clip comes before background so that the 8 dp fill is drawn as a circle.
        Box(
            Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(status.dotColor())
        )
        // The text colour is the same for every status; only the dot carries the status colour.
        Text(
            text = status.label(),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
