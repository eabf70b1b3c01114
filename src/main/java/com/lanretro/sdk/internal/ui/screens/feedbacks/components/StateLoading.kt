/*
 * Stands in for the board while it loads. FeedbackLoadingState shows six FeedbackSkeletonItem rows
 * in a list that cannot be scrolled. Each row copies a FeedbackComponent's 16 by 12 dp padding and
 * 12 dp gap.
 */
package com.lanretro.sdk.internal.ui.screens.feedbacks.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * Skeleton list shown while the board loads.
 */
@Composable
internal fun FeedbackLoadingState(
    modifier: Modifier = Modifier,
) {
    // Accessibility services announce the whole list as "Loading" rather than as six empty rows.
    // With scrolling off, the rows cannot be dragged.
    LazyColumn(
        modifier = modifier.semantics { contentDescription = "Loading" },
        userScrollEnabled = false,
    ) {
        // The count is fixed at six and does not depend on screen height or on the size of the
        // board.
        items(6, itemContent = ComposableSingletonsStateLoading.skeletonItem)
    }
}

/**
 * Grey placeholder shaped like a board item: status, title and body lines, and the vote box.
 */
@Composable
internal fun FeedbackSkeletonItem(
    modifier: Modifier = Modifier,
) {
    // Every block uses this one colour, read once from the theme.
    val shade = MaterialTheme.colorScheme.surfaceVariant
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Four bars sized by fraction of the column width: 30% for the status, 80% for the
            // title, then a full and a 60% body line. Each bar is clipped before its background,
            // so the shade takes the rounded shape.
            Box(Modifier.fillMaxWidth(0.3f).height(12.dp).clip(MaterialTheme.shapes.small).background(shade))
            Box(Modifier.fillMaxWidth(0.8f).height(16.dp).clip(MaterialTheme.shapes.small).background(shade))
            Box(Modifier.fillMaxWidth().height(12.dp).clip(MaterialTheme.shapes.small).background(shade))
            Box(Modifier.fillMaxWidth(0.6f).height(12.dp).clip(MaterialTheme.shapes.small).background(shade))
        }
        Box(Modifier.size(width = 44.dp, height = 48.dp).clip(MaterialTheme.shapes.medium).background(shade))
    }
}
