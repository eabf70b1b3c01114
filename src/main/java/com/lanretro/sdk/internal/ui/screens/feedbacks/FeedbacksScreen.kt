/*
 * Renders the feedback list screen, choosing its body from a FeedbacksState value: a loading view,
 * a centered error view with retry, or a tabbed feedback list. The screen keeps no state of its
 * own. Every user action goes back to the caller through a callback, and the caller recomposes it
 * with a new state. The add button is shown only in the Success state. A preview renders the
 * screen for each state supplied by FeedbacksStateProvider.
 */
package com.lanretro.sdk.internal.ui.screens.feedbacks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter

import com.lanretro.sdk.internal.core.models.Feedback
import com.lanretro.sdk.internal.ui.commonComponents.AppBar
import com.lanretro.sdk.internal.ui.commonComponents.FedoFeedbackScreenScaffold
import com.lanretro.sdk.internal.ui.commonComponents.FeedbackErrorState
import com.lanretro.sdk.internal.ui.screens.feedbacks.components.FeedbackLoadingState
import com.lanretro.sdk.internal.ui.screens.feedbacks.components.FeedbackTabsScreen

/**
 * Each callback is handed to one child unchanged. onDismiss becomes the app bar's up action and
 * onFabClick the add button. retryFetchingFeedbacks is reachable only in Error. refreshFeedbacks,
 * toggleVote, onFeedbackClicked and onSuggest are reachable only in Success.
 */
@Composable
internal fun FeedbackScreen(
    feedbacksState: FeedbacksState,
    onDismiss: () -> Unit,
    onFeedbackClicked: (Feedback) -> Unit,
    retryFetchingFeedbacks: () -> Unit,
    refreshFeedbacks: () -> Unit,
    toggleVote: (String) -> Unit,
    onSuggest: () -> Unit,
    onFabClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    FedoFeedbackScreenScaffold(
        modifier = modifier,
        topBar = {
            AppBar(
                title = "Feedback",
                onNavigateUp = onDismiss,

                )
        },
        bottomBar = ComposableSingletonsFeedbacksScreen.watermarkBar,
        floatingActionButton = {
            if(feedbacksState is FeedbacksState.Success) {
                // Outside Success this slot composes nothing, so no feedback can be added while
                // loading or after a failed fetch.
                FloatingActionButton(onFabClick) {
                    Icon(
                        imageVector = Icons.Default.Add,
                        contentDescription = "Add Feedback"
                    )
                }
            }
        }
    ) { innerPadding: PaddingValues ->
        Column(
            Modifier.padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Loading is matched by equality, while Error and Success are matched by type because
            // Success carries data.
            when (feedbacksState) {
                FeedbacksState.Loading -> {
                    FeedbackLoadingState(
                        modifier = Modifier.fillMaxSize()
                    )
                }

                is FeedbacksState.Error -> {
                    // The Box fills the padded area so the error view is centered both ways,
                    // unlike the top-start alignment of the Column.
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        FeedbackErrorState(retryFetchingFeedbacks)
                    }
                }

                is FeedbacksState.Success -> {
                    // The list and the refreshing flag come from the same Success value, so the
                    // current list stays on screen while a refresh runs.
                    FeedbackTabsScreen(
                        isRefreshing = feedbacksState.refreshing,
                        allFeedback = feedbacksState.feedbacks,
                        refresh = refreshFeedbacks,
                        onFeedbackClicked = onFeedbackClicked,
                        onVote = toggleVote,
                        onSuggest = onSuggest
                    )

                }
            }

        }
    }
}


@Preview(name = "FeedbackScreen")
@Composable
private fun FeedbackScreenPreview(
    @PreviewParameter(FeedbacksStateProvider::class) state: FeedbacksState
) {
    MaterialTheme {
        // Every callback is a no-op, so taps in the preview change nothing.
        FeedbackScreen(
            feedbacksState = state,
            onDismiss = {},
            onFeedbackClicked = {},
            retryFetchingFeedbacks = {},
            refreshFeedbacks = {},
            toggleVote = {},
            onSuggest = {},
            onFabClick = {}
        )
    }
}
