/*
 * Shows a modal bottom sheet where the user writes a feedback title and body and posts them
 * through a view model scoped to the sheet itself. Title and body live in local Compose state; the
 * view model supplies creation state, per-field errors, authentication status and two event flows.
 * navigateBack is collected with onDismiss and the thank-you flag, and postError is collected with
 * the snackbar host. One phase value, chosen from authentication first and then the thank-you
 * flag, decides the body and whether Post appears. The header close button, scrim or swipe, and
 * system back all check for a blank draft before closing.
 */
package com.lanretro.sdk.internal.ui.sheet

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lanretro.sdk.R
import com.lanretro.sdk.internal.FedoRuntime
import com.lanretro.sdk.internal.ui.commonComponents.DiscardChangedDialog
import com.lanretro.sdk.internal.ui.commonComponents.FedoWatermark
import com.lanretro.sdk.internal.ui.screens.feedbackEditor.FeedbackEditorState
import com.lanretro.sdk.internal.ui.screens.feedbackEditor.FeedbackEditorViewModel
import com.lanretro.sdk.internal.ui.screens.feedbackEditor.components.FeedbackBodyTextField
import com.lanretro.sdk.internal.ui.screens.feedbackEditor.components.FeedbackTitleTextField
import kotlinx.coroutines.launch

/**
 * Shared by the header's end padding, the form column and both message panels, so their content
 * lines up on the same horizontal inset.
 */
private val horizontalPadding = 16.dp

@Composable
private fun rememberFedoViewModelStoreOwner(): ViewModelStoreOwner {
    // Remembered without keys, so one owner lasts for as long as the sheet stays in composition.
    // DisposableEffect is keyed on it and returns OwnerDisposable as its result, so that dispose
    // step runs once, when the sheet leaves composition.
    val owner = remember { FedoViewModelStoreOwner() }
    DisposableEffect(owner) { OwnerDisposable(owner) }
    return owner
}

/**
 * Bottom sheet for writing feedback: autofocuses the title on open, asks for confirmation before discarding a
 * non-empty draft, and swaps in a [ThankYouMessage] after a successful post.
 * @param runtime [FedoRuntime] backing the editor view model.
 * @param onDismiss Invoked when the sheet closes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun InternalFeedbackSheet(
    runtime: FedoRuntime,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    val viewModelStoreOwner = rememberFedoViewModelStoreOwner()
    val coroutineScope = rememberCoroutineScope()
    // The explicit owner ties the view model to this sheet rather than to the surrounding screen.
    // The factory is used only when that owner has no FeedbackEditorViewModel yet, so later
    // recompositions get the same instance back.
    val viewModel: FeedbackEditorViewModel = viewModel(
        viewModelStoreOwner = viewModelStoreOwner,
        factory = FeedbackEditorViewModel.factory(runtime),
    )
    // The draft stays here, not in the view model, and reaches it only through postFeedback when
    // Post is tapped.
    var title by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    val showThankYou = remember { mutableStateOf(false) }
    var showDismissConfirmation by remember { mutableStateOf(false) }
    // Uses isNotBlank, so a title of only spaces (for example "   ") still leaves Post disabled.
    val postEnabled = title.isNotBlank()
    val titleFocusRequester = remember { FocusRequester() }
    val descriptionFocusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // These flows are collected only while the lifecycle is at least STARTED, and each recomposes
    // the sheet when it emits.
    val creationState by viewModel.feedbackCreationState.collectAsStateWithLifecycle()
    val fieldErrors by viewModel.validationErrors.collectAsStateWithLifecycle()
    val isAuthenticated by viewModel.isAuthenticated.collectAsStateWithLifecycle()

    val showNotAuthenticated = !isAuthenticated
    // The order sets precedence: with isAuthenticated false and showThankYou true,
    // NotAuthenticated is still shown.
    val phase = when {
        showNotAuthenticated -> SheetBodyState.NotAuthenticated
        showThankYou.value -> SheetBodyState.ThankYou
        else -> SheetBodyState.Form
    }
    // One remembered instance is shared by SnackbarCollector, which receives post errors, and the
    // SnackbarHost that draws them.
    val snackbarHostState = remember { SnackbarHostState() }

    // derivedStateOf tracks title and description, so readers recompose only when blankness flips.
    // For example, typing "a" then "ab" changes it once. A title of "  " with an empty body still
    // counts as blank.
    val isBlankDraft by remember { derivedStateOf { title.isBlank() && description.isBlank() } }

    // Built once, but the lambda reads isBlankDraft each time it runs, so it sees the current
    // draft. A blank draft closes at once, with no hide animation.
    val requestDismiss: () -> Unit = remember {
        {
            if (isBlankDraft) {
                onDismiss()
            } else {
                showDismissConfirmation = true
            }
        }
    }
    // With skipPartiallyExpanded the sheet has no half-open stop. confirmValueChange approves
    // every target except Hidden on a non-blank draft. That case returns false, so a swipe-down
    // leaves the sheet open and raises the discard dialog instead.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { value ->
            if (value != SheetValue.Hidden || isBlankDraft) {
                true
            } else {
                showDismissConfirmation = true
                false
            }
        },
    )
    // Keyed on the view model, which stays the same instance, so collection starts once and is
    // cancelled when the sheet leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.navigateBack.collect(ThankYouCollector(onDismiss, showThankYou))
    }

    LaunchedEffect(viewModel) {
        viewModel.postError.collect(SnackbarCollector(snackbarHostState))
    }

    // Keyed on the phase, so focus is requested each time the form appears, not on every
    // recomposition; the other phases have no title field to focus.
    LaunchedEffect(phase) {
        if (phase != SheetBodyState.Form) return@LaunchedEffect
        titleFocusRequester.requestFocus()
        keyboardController?.show()
    }

    // Scrim taps and other dismiss requests go through the same blank-draft check as the header's
    // close button.
    ModalBottomSheet(
        onDismissRequest = requestDismiss,
        modifier = modifier,
        sheetState = sheetState,
    ) {
        // System back hides the sheet before dismissing, or asks to confirm discarding a non-empty draft.
        BackHandler {
            if (isBlankDraft) {
                // invokeOnCompletion runs whether the hide finishes or its coroutine is cancelled,
                // so onDismiss is still reached. Because the draft is blank, confirmValueChange
                // allows the move to Hidden.
                coroutineScope.launch { HideSheetAction(sheetState)() }.invokeOnCompletion { onDismiss() }
            } else {
                showDismissConfirmation = true
            }
        }
        // Snackbar host overlaid on the sheet content.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // imePadding raises the column above the soft keyboard, which is shown when the form
            // opens, so the fields stay visible.
            Column(
                modifier = Modifier.fillMaxWidth().imePadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Post appears only in the Form phase. onPost is rebuilt on each recomposition, so
                // it sends the title and description as they are at the moment of the tap.
                Header(
                    creationState = creationState,
                    onDismiss = requestDismiss,
                    postEnabled = postEnabled || creationState is FeedbackEditorState.Posting,
                    onPost = { viewModel.postFeedback(title, description) },
                    showPostButton = phase == SheetBodyState.Form
                )
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                // The lambda branches on target, not phase, so content that is animating out keeps
                // drawing its own phase during the transition.
                AnimatedContent(targetState = phase, label = "feedbackSheetBody") { target ->
                    when (target) {
                        SheetBodyState.NotAuthenticated -> NotAuthenticatedMessage(
                            onRetry = RetryAuthenticationAction(viewModel),
                            modifier = Modifier.fillMaxWidth()
                        )
                        SheetBodyState.ThankYou -> ThankYouMessage(modifier = Modifier.fillMaxWidth())
                        SheetBodyState.Form -> Column(
                            modifier = Modifier
                                .verticalScroll(rememberScrollState())
                                .padding(horizontal = horizontalPadding)
                                .padding(top = 20.dp, bottom = 24.dp),
                            verticalArrangement = Arrangement.spacedBy(20.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // Both fields are disabled while Posting, so the text cannot change
                            // under a request in flight. A null fieldErrors or a null entry shows
                            // no error.
                            FeedbackTitleTextField(
                                title = title,
                                error = fieldErrors?.titleError,
                                enabled = creationState !is FeedbackEditorState.Posting,
                                focusRequester = titleFocusRequester,
                                nextFocusRequester = descriptionFocusRequester,
                                onValueChanged = { title = it },
                            )
                            FeedbackBodyTextField(
                                value = description,
                                error = fieldErrors?.bodyError,
                                enabled = creationState !is FeedbackEditorState.Posting,
                                focusRequester = descriptionFocusRequester,
                                onValueChanged = { description = it },
                            )
                        }
                    }
                }
                // Sits below the animated body, so it shows in every phase.
                FedoWatermark()
            }
            // Declared after the Column inside the same Box, so it draws above the sheet content,
            // anchored to the bottom centre.
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 8.dp)
            )
        }
    }

    // Drawn outside ModalBottomSheet. Keep editing only clears the flag, and the sheet stays open
    // because the hide was refused. Discard calls onDismiss directly, without hiding the sheet
    // through sheetState first.
    if (showDismissConfirmation) {
        DiscardChangedDialog(
            onDiscard = {
                showDismissConfirmation = false
                onDismiss()
            },
            onKeepEditing = { showDismissConfirmation = false }
        )
    }
}

/**
 * The title text takes weight(1f), so it fills the space between the close button and Post, and
 * pushes Post to the end edge.
 */
@Composable
private fun Header(
    creationState: FeedbackEditorState,
    onDismiss: () -> Unit,
    postEnabled: Boolean,
    onPost: () -> Unit,
    modifier: Modifier = Modifier,
    showPostButton: Boolean = true
) {
    Row(
        modifier = modifier.fillMaxWidth().padding(start = 4.dp, end = horizontalPadding, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        IconButton(onClick = onDismiss) {
            Icon(
                Icons.Default.Close,
                contentDescription = "Close"
            )
        }
        Text(
            text = "Feedback",
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold
        )
        if (showPostButton) {
            Button(onClick = onPost, enabled = postEnabled) {
                // While posting, a 16dp spinner replaces the label. It takes LocalContentColor
                // from the Button, so it matches the colour the label would have.
                if (creationState == FeedbackEditorState.Posting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp,
                        color = LocalContentColor.current,
                    )
                } else {
                    Text("Post")
                }
            }
        }
    }
}

/**
 * A celebratory panel whose check circle springs from 60% to full size when it first appears.
 */
@Composable
private fun ThankYouMessage(
    modifier: Modifier = Modifier,
) {
    val scale = remember { Animatable(0.6f) }
    // Keyed on Unit, so the animation runs once each time the panel enters composition. The
    // medium-bouncy spring briefly overshoots 1f before it settles.
    LaunchedEffect(Unit) {
        scale.animateTo(
            1f,
            animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy),
        )
    }

    Column(
        modifier = modifier.padding(horizontal = horizontalPadding, vertical = 40.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(64.dp)
                .scale(scale.value)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                "✓",
                style = MaterialTheme.typography.headlineMedium,
                color = MaterialTheme.colorScheme.onPrimaryContainer,
            )
        }
        Text(
            "Thanks for your feedback!",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
        Text(
            "We'll take a look and get back to you.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Shown when the view model reports the user as not authenticated. Retry is wired to
 * RetryAuthenticationAction over the sheet's view model.
 */
@Composable
private fun NotAuthenticatedMessage(
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.padding(horizontal = horizontalPadding, vertical = 40.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.errorContainer),
            contentAlignment = Alignment.Center,
        ) {
            // contentDescription is null because the heading and message below already state the
            // problem to accessibility services.
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.error_outline),
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = MaterialTheme.colorScheme.onErrorContainer,
            )
        }
        Text(
            "Something went wrong",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
        Text(
            "We couldn't verify your account. Please contact support if this keeps happening.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        Button(
            onClick = onRetry,
            modifier = Modifier.padding(top = 8.dp),
        ) {
            Text("Retry")
        }
    }
}
