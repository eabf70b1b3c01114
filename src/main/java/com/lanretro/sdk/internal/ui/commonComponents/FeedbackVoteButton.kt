/*
 * Clickable vote control showing an up arrow over the count. It renders only what it is given, so
 * a click calls onClick, and the new count and voted flag must come back from the caller.
 */
package com.lanretro.sdk.internal.ui.commonComponents

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanretro.sdk.internal.ui.icons.iconArrowUp

/**
 * Vote control with the votes count; filled when the user has voted. Used by the board items and
 * the details screen.
 */
@Composable
internal fun FeedbackVoteButton(
    votesCount: Int,
    voted: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The whole Surface is the click target. Voted switches the background and content colours to
    // the primary container pair, while the outline is the same in both states.
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = MaterialTheme.shapes.medium,
        color = if (voted) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface,
        contentColor = if (voted) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurface,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The description stays Vote whether or not the user has voted, so the voted state is
            // visible only as colour.
            Icon(
                imageVector = iconArrowUp,
                contentDescription = "Vote",
                modifier = Modifier.size(18.dp),
            )
            Text(
                text = votesCount.toString(),
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}
