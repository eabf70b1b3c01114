/*
 * Draws the feedback board. FeedbackLazyList lays out one FeedbackComponent per item with a
 * divider after each, and turns each row's click and vote into calls that carry that item or its
 * id. FeedbackComponent holds no state: everything it shows comes from the Feedback passed in, and
 * both taps go straight back to the caller.
 */
package com.lanretro.sdk.internal.ui.screens.feedbacks.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lanretro.sdk.internal.core.models.Feedback
import com.lanretro.sdk.internal.formatDate
import com.lanretro.sdk.internal.ui.commonComponents.FeedbackStatusLabel
import com.lanretro.sdk.internal.ui.commonComponents.FeedbackVoteButton

/**
 * The board's list, in the order given. Tapping an item passes it to onNavigateToFeedback; its
 * vote control passes its id to onVote.
 */
@Composable
internal fun FeedbackLazyList(
    feed: List<Feedback>,
    onNavigateToFeedback: (Feedback) -> Unit,
    onVote: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyColumn(modifier = modifier.fillMaxSize()) {
        // Keying rows by id keeps each row's composition tied to its feedback when items are
        // inserted, removed or reordered. Ids must therefore be unique within feed, or LazyColumn
        // throws.
        items(feed, key = { it.id }) { feedback ->
            FeedbackComponent(
                feedback = feedback,
                onClick = { onNavigateToFeedback(feedback) },
                onVote = { onVote(feedback.id) },
            )
            // The divider follows every row, the last one included.
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        }
    }
}

/**
 * One board item: status, title, body, author (with "You" on the user's own), date and comments
 * count, and the vote control at the end.
 */
@Composable
internal fun FeedbackComponent(
    feedback: Feedback,
    onClick: () -> Unit,
    onVote: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // clickable comes before padding, so the touch area covers the padding too. The vote button
    // sits outside the weighted column, at the end of the row.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            FeedbackStatusLabel(feedback.status)
            Text(
                text = feedback.title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // A blank body, empty or whitespace only, takes no line at all, so the row leaves no
            // gap.
            if (feedback.body.isNotBlank()) {
                Text(
                    text = feedback.body,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = feedback.author.name,
                    style = MaterialTheme.typography.labelMedium,
                )
                // The tag appears only when myFeedback is true.
                if (feedback.myFeedback) {
                    Surface(
                        shape = MaterialTheme.shapes.small,
                        color = MaterialTheme.colorScheme.secondaryContainer,
                    ) {
                        Box(modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)) {
                            ComposableSingletonsFeedbackComponent.youLabel()
                        }
                    }
                }
                // formatDate turns the stored timestamp into an age such as "45 minutes ago" or
                // into a date; its cases are traced in DateFormatterTest.
                Text(
                    text = formatDate(feedback.createdAt),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Only a count of exactly 1 is singular: 0 gives "0 comments" and 2 gives "2
                // comments".
                Text(
                    text = if (feedback.commentsCount == 1) "1 comment" else "${feedback.commentsCount} comments",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Shows the count and voted state from the feedback. A tap goes to onVote, which the list
        // turns into onVote(feedback.id).
        FeedbackVoteButton(
            votesCount = feedback.votesCount,
            voted = feedback.voted,
            onClick = onVote,
        )
    }
}
