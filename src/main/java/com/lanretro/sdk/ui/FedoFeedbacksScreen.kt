/*
 * Shows the feedback flow as a Compose navigation graph with four possible routes: a
 * not-initialized screen, the feedback list, feedback details and the feedback editor.
 * FedoFeedbackScreen reads the SDK runtime once per composition and registers only the
 * not-initialized route when it is null, otherwise the other three. Each destination builds its
 * view model from that runtime, collects its state flows and passes plain lambdas and action
 * objects to the screen composable. Navigation goes one way through navigateTo, which pushes typed
 * Screen routes, while back presses go through per-screen back actions that can end in onDismiss.
 */
package com.lanretro.sdk.ui

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute

import com.lanretro.sdk.Fedo
import com.lanretro.sdk.internal.FedoRuntime
import com.lanretro.sdk.internal.core.models.Feedback
import com.lanretro.sdk.internal.navigation.Screen
import com.lanretro.sdk.internal.ui.commonComponents.FedoNotInitializedFullScreen
import com.lanretro.sdk.internal.ui.screens.feedbackDetails.FeedbackDetailsScreen
import com.lanretro.sdk.internal.ui.screens.feedbackDetails.FeedbackDetailsState
import com.lanretro.sdk.internal.ui.screens.feedbackDetails.FeedbackDetailsViewModel
import com.lanretro.sdk.internal.ui.screens.feedbackEditor.FeedbackEditorScreen
import com.lanretro.sdk.internal.ui.screens.feedbackEditor.FeedbackEditorState
import com.lanretro.sdk.internal.ui.screens.feedbackEditor.FeedbackEditorViewModel
import com.lanretro.sdk.internal.ui.screens.feedbacks.FeedbackScreen
import com.lanretro.sdk.internal.ui.screens.feedbacks.FeedbacksViewModel

@Composable
fun FedoFeedbackScreen(
    modifier: Modifier = Modifier,
    slots: FedoFeedbackScreenSlots = FedoFeedbackScreenDefaults.slots(),
    style: FedoFeedbackScreenStyle = FedoFeedbackScreenDefaults.style(),
    onDismiss: () -> Unit,
) {
    val runtime = Fedo.runtime

    val navController = rememberNavController()

    // Because the handler is always enabled, the system back press is caught while this composable
    // is shown instead of reaching the host activity, and the action built here decides what
    // happens.
    BackHandler(enabled = true, onBack = FedoFeedbackScreenBack(navController, onDismiss))

    // Slots and style are provided as composition locals, so any screen drawn inside the NavHost
    // can read them without taking them as parameters.
    CompositionLocalProvider(
        LocalFeedbackScreenSlots provides slots,
        LocalFeedbackScreenStyle provides style,
    ) {
        NavHost(
            navController = navController,
            startDestination = if (runtime == null) Screen.FedoNotInitialized else Screen.Feedbacks,
            modifier = modifier,
        ) {
            // With no runtime only this one destination exists, so navigating to any other Screen
            // route would find no destination in this graph.
            if (runtime == null) {
                fedoNotInitialized(navigateBack = FedoFeedbackScreenBack(navController, onDismiss))
            } else {
                feedbackScreen(
                    runtime = runtime,
                    navigateBack = FeedbacksBack(navController, onDismiss),
                    navigateTo = { screen -> navController.navigate(screen) }
                )
                feedbackDetails(
                    runtime = runtime,
                    navigateBack = FeedbackDetailsBack(navController, onDismiss),
                    navigateTo = { screen -> navController.navigate(screen) }
                )
                feedbackEditor(
                    runtime = runtime,
                    navigateBack = FeedbackEditorBack(navController, onDismiss),
                    navigateTo = { screen -> navController.navigate(screen) }
                )
            }
        }
    }
}

// Pops the back stack, or dismisses the screen when there is nothing left to pop.
internal fun handleBack(navController: NavHostController, onDismiss: () -> Unit) {
    // popBackStack returns false when nothing was popped, for example on the start destination
    // with a single entry; onDismiss then hands control back to the caller.
    if (!navController.popBackStack()) {
        onDismiss()
    }
}

private fun NavGraphBuilder.fedoNotInitialized(navigateBack: () -> Unit) {
    composable<Screen.FedoNotInitialized> {
        FedoNotInitializedFullScreen(navigateBack)
    }
}

private fun NavGraphBuilder.feedbackScreen(
    runtime: FedoRuntime,
    navigateBack: () -> Unit,
    navigateTo: (Screen) -> Unit,
) {
    composable<Screen.Feedbacks> {
        // Inside a composable destination, viewModel is scoped to that back stack entry, so the
        // factory runs only when the entry has no FeedbacksViewModel yet, and coming back from
        // details reuses the same instance and its loaded state.
        val viewModel = viewModel { FeedbacksViewModel(runtime) }
        val feedbacksState by viewModel.feedbacksState.collectAsStateWithLifecycle()

        FeedbackScreen(
            feedbacksState = feedbacksState,
            onDismiss = navigateBack,
            onFeedbackClicked = { feedback -> navigateTo(Screen.FeedbackDetails(feedback.id)) },
            retryFetchingFeedbacks = FeedbacksRetryAction(viewModel),
            refreshFeedbacks = FeedbacksRefreshAction(viewModel),
            toggleVote = FeedbacksToggleVoteAction(viewModel),
            onFabClick = { navigateTo(Screen.FeedbackEditor()) },
            onSuggest = { navigateTo(Screen.FeedbackEditor()) }
        )
    }
}

private fun NavGraphBuilder.feedbackDetails(
    runtime: FedoRuntime,
    navigateBack: () -> Unit,
    navigateTo: (Screen) -> Unit,
) {
    composable<Screen.FeedbackDetails> { backStackEntry ->
        val details = backStackEntry.toRoute<Screen.FeedbackDetails>()
        val viewModel = viewModel { FeedbackDetailsViewModel(details.feedbackID, runtime) }
        val feedback: Feedback? by viewModel.feedbackState.collectAsStateWithLifecycle()
        val feedbackDetailsState: FeedbackDetailsState by viewModel.feedbackDetailsState.collectAsStateWithLifecycle()

        // Keyed on the view model, this effect starts once per instance, is not restarted by
        // recomposition and is cancelled when the destination leaves composition.
        LaunchedEffect(viewModel) {
            feedbackDetailsNavigation(viewModel, navigateBack)
        }

        FeedbackDetailsScreen(
            feedback = feedback,
            feedbackDetailsState = feedbackDetailsState,
            navigateBack = navigateBack,
            refresh = RefreshAction(viewModel),
            retryLoading = RetryLoadingAction(viewModel),
            upvote = ToggleVoteAction(viewModel),
            deleteFeedback = DeleteFeedbackAction(viewModel),
            deleteError = viewModel.deleteError,
            editFeedback = { navigateTo(Screen.FeedbackEditor(details.feedbackID)) },
            postComment = SubmitCommentAction(viewModel),
            editComment = EditCommentAction(viewModel),
            deleteComment = DeleteCommentAction(viewModel),
            commentSubmitted = viewModel.commentSubmitted,
            commentError = viewModel.commentError
        )
    }
}

private fun NavGraphBuilder.feedbackEditor(
    runtime: FedoRuntime,
    navigateBack: () -> Unit,
    navigateTo: (Screen) -> Unit,
) {
    composable<Screen.FeedbackEditor> { backStackEntry ->
        val details = backStackEntry.toRoute<Screen.FeedbackEditor>()
        // Each editor entry gets its own view model built from that entry's feedbackID, so the FAB
        // route and the edit route never share state.
        val viewModel = viewModel { FeedbackEditorViewModel(details.feedbackID, runtime) }
        val feedback: Feedback? by viewModel.feedbackState.collectAsStateWithLifecycle()
        val feedbackCreationState: FeedbackEditorState by viewModel.feedbackCreationState.collectAsStateWithLifecycle()

        // Same pattern as in details: navigation driven by the view model runs for the lifetime of
        // this instance and calls navigateBack when it finishes.
        LaunchedEffect(viewModel) {
            feedbackEditorNavigation(viewModel, navigateBack)
        }

        FeedbackEditorScreen(
            feedback = feedback,
            state = feedbackCreationState,
            onDismiss = navigateBack,
            onPost = PostFeedbackAction(viewModel),
            postError = viewModel.postError,
            validationErrors = viewModel.validationErrors,
            modifier = Modifier,
        )
    }
}
