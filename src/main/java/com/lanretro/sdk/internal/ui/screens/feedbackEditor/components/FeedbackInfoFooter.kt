/*
 * Draws a full-width footer for the feedback editor: a row with a small outline icon and a note
 * that posts go to the team for review, then FedoWatermark below it. The outer column applies
 * navigation bar padding so that both pieces stay clear of the system navigation area.
 */
package com.lanretro.sdk.internal.ui.screens.feedbackEditor.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import com.lanretro.sdk.R
import com.lanretro.sdk.internal.ui.commonComponents.FedoWatermark

@Composable
internal fun FeedbackInfoFooter(
    modifier: Modifier = Modifier
) {
    // navigationBarsPadding adds inset padding to the whole column, so the watermark at the bottom
    // is also lifted.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // This padding applies only to the icon and note. FedoWatermark gets no spacing from this
        // row.
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null contentDescription makes accessibility services skip the decorative icon,
            // since the note beside it carries the meaning. The 1dp offset nudges it below the
            // row's vertical center.
            Icon(
                imageVector = ImageVector.vectorResource(id = R.drawable.error_outline),
                contentDescription = null,
                modifier = Modifier
                    .size(16.dp)
                    .offset(y = 1.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )

            // The note uses the same onSurfaceVariant color as the icon tint, so the two read as
            // one muted hint.
            Text(
                text = "Posts go to the team for review.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        FedoWatermark()
    }
}
