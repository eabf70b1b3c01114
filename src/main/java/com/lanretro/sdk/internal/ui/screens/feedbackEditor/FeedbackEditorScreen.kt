/*
 * Renders the editor for creating or changing one feedback entry, with a title field, a body
 * field, a post button in the top bar and a discard dialog. The text fields live in local Compose
 * state seeded from the given feedback; the caller owns the FeedbackEditorState and the two flows.
 * Typed text goes out only through onPost. Post failures come back as snackbar messages, and
 * validation results come back as per-field errors. Back presses and the close icon share one
 * dismiss path, which asks for confirmation only when there are unsaved edits.
 */
package com.lanretro.sdk.internal.ui.screens.feedbackEditor

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.lanretro.sdk.internal.core.models.Feedback
import com.lanretro.sdk.internal.previewFeedbackItems
import com.lanretro.sdk.internal.ui.commonComponents.DiscardChangedDialog
import com.lanretro.sdk.internal.ui.commonComponents.FedoFeedbackScreenScaffold
import com.lanretro.sdk.internal.ui.commonComponents.FedoTopAppBar
import com.lanretro.sdk.internal.ui.screens.feedbackEditor.components.FeedbackBodyTextField
import com.lanretro.sdk.internal.ui.screens.feedbackEditor.components.FeedbackTitleTextField

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Shared by the top bar button's end padding and the form column's side padding, so the fields
 * line up with the button's edge.
 */
private val horizontalPadding = 16.dp

/**
 * A null feedback means creating an entry; it switches the title to "New feedback" and the button
 * label to "Post". A non-null feedback gives "Edit Feedback" and "Update".
 */
@Composable
internal fun FeedbackEditorScreen(
    feedback: Feedback?,
    state: FeedbackEditorState,
    onDismiss: () -> Unit,
    onPost: (title: String, body: String) -> Unit,
    postError: SharedFlow<String>,
    validationErrors: StateFlow<FeedbackValidationResult.Invalid?>,
    modifier: Modifier = Modifier,
) {
    // Keyed on feedback, so passing a different entry resets the field to that entry's title.
    // Recompositions with the same entry keep what the user typed.
    var title by remember(feedback) { mutableStateOf(feedback?.title ?: "") }
    var details by remember(feedback) { mutableStateOf(feedback?.body ?: "") }
    // Not keyed on feedback, so an open discard dialog survives a change of the edited entry.
    var showDismissConfirmation by remember { mutableStateOf(false) }

    // Only the title is required; a body-only draft can't be posted. A title of "   " is blank, so
    // canPost is false.
    val canPost = title.isNotBlank()

    val titleFocusRequester = remember { FocusRequester() }
    val detailsFocusRequester = remember { FocusRequester() }

    val keyboardController = LocalSoftwareKeyboardController.current

    val snackbarHostState = remember { SnackbarHostState() }

    // The stored value is null while there are no errors. Each field reads its own error from it
    // when there is one.
    val validationError by validationErrors.collectAsStateWithLifecycle()

    // Closes right away when nothing was typed or changed, otherwise asks before discarding.
    val handleDismiss: () -> Unit = remember(feedback) {
        {
            // The lambda is remembered per feedback but reads the delegated states on each call,
            // so it sees the latest text. For a new entry, feedback?.title is null and never
            // equals a String, so only the blank check can skip the dialog. When editing title "A"
            // and body "B" and changing the body to "C", both checks fail and the dialog opens.
            val canDismissWithoutConfirmation = (title.isBlank() && details.isBlank()) ||
                (title == feedback?.title && details == feedback.body)
            if (canDismissWithoutConfirmation) {
                onDismiss()
            } else {
                showDismissConfirmation = true
            }
        }
    }

    // Always enabled, so system back never leaves the screen without going through handleDismiss.
    BackHandler(
        enabled = true,
        onBack = handleDismiss,
    )

    // Restarts collection only when a different flow instance is passed. A SharedFlow drops
    // nothing here by itself, but messages emitted before collection starts are not replayed
    // unless the flow is set up to do so. showSnackbar suspends until each message is gone, so
    // messages show one after another.
    LaunchedEffect(postError) {
        postError.collect { message ->
            snackbarHostState.showSnackbar(message)
        }
    }

    // Runs once on first composition, giving the title field focus and opening the keyboard.
    // keyboardController can be null, in which case only focus is set.
    LaunchedEffect(Unit) {
        titleFocusRequester.requestFocus()
        keyboardController?.show()
    }

    FedoFeedbackScreenScaffold(
        modifier = modifier.imePadding(),
        topBar = {
            FedoTopAppBar(
                title = {
                    Text(
                        if (feedback == null) {
                            "New feedback"
                        } else {
                            "Edit Feedback"
                        },
                    )
                },
                navigationIcon = {
                    IconButton(
                        onClick = handleDismiss,
                        content = ComposableSingletonsFeedbackEditorScreen.closeIcon,
                    )
                },
                actions = {
                    val enabled = canPost || state is FeedbackEditorState.Posting

                    Button(
                        onClick = {
                            if (canPost) {
                                // While Posting the button stays enabled even with a blank title,
                                // so this check is what keeps a blank title from reaching onPost.
                                onPost(title, details)
                            }
                        },
                        modifier = Modifier.padding(end = horizontalPadding),
                        enabled = enabled,
                    ) {
                        // The label swaps for a 16dp spinner only in Posting. Idle and Error both
                        // show the text label, so an error leaves the button ready for another
                        // try.
                        when (state) {
                            FeedbackEditorState.Posting -> {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(16.dp),
                                    color = LocalContentColor.current,
                                    strokeWidth = 2.dp,
                                )
                            }

                            FeedbackEditorState.Idle,
                            is FeedbackEditorState.Error,
                            -> {
                                Text(
                                    if (feedback == null) {
                                        "Post"
                                    } else {
                                        "Update"
                                    },
                                )
                            }
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                ),
            )
        },
        bottomBar = ComposableSingletonsFeedbackEditorScreen.infoFooterBar,
        snackbarHost = {
            SnackbarHost(snackbarHostState)
        },
    ) { innerPadding ->
        val canEdit = state !is FeedbackEditorState.Posting

        // imePadding on the scaffold plus vertical scrolling keep the fields reachable while the
        // keyboard is up.
        Column(
            modifier =
                Modifier
                    .padding(innerPadding)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = horizontalPadding, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The title field knows the body's FocusRequester so it can move focus there. Both
            // fields are disabled while Posting, which stops edits to text that is being sent.
            FeedbackTitleTextField(
                title = title,
                onValueChanged = { title = it },
                enabled = canEdit,
                error = validationError?.titleError,
                focusRequester = titleFocusRequester,
                nextFocusRequester = detailsFocusRequester,
            )

            FeedbackBodyTextField(
                value = details,
                onValueChanged = { details = it },
                enabled = canEdit,
                error = validationError?.bodyError,
                focusRequester = detailsFocusRequester,
            )
        }
    }

    // Drawn after the scaffold so it sits above it. Both buttons close the dialog first; only
    // onDiscard leaves the screen.
    if (showDismissConfirmation) {
        DiscardChangedDialog(
            onDiscard = {
                showDismissConfirmation = false
                onDismiss()
            },
            onKeepEditing = {
                showDismissConfirmation = false
            },
        )
    }
}

/**
 * The previews use flows that never emit, so no snackbar or field error is shown.
 */
@Preview(showSystemUi = true, showBackground = true)
@Composable
private fun NewFeedbackScreenEmptyPreview() {
    MaterialTheme {
        FeedbackEditorScreen(
            feedback = null,
            state = FeedbackEditorState.Idle,
            onDismiss = {},
            onPost = { _, _ -> },
            postError = remember { MutableSharedFlow<String>() },
            validationErrors = remember { MutableStateFlow<FeedbackValidationResult.Invalid?>(null) },
        )
    }
}

@Preview(showSystemUi = true, showBackground = true)
@Composable
private fun NewFeedbackScreenFilledPreview() {
    MaterialTheme {
        FeedbackEditorScreen(
            feedback = null,
            state = FeedbackEditorState.Idle,
            onDismiss = {},
            onPost = { _, _ -> },
            postError = remember { MutableSharedFlow<String>() },
            validationErrors = remember { MutableStateFlow<FeedbackValidationResult.Invalid?>(null) },
        )
    }
}

@Preview
@Composable
private fun EditFeedbackScreenFilledPreview() {
    MaterialTheme {
        // Uses the first sample item, which shows the edit title, the "Update" label and fields
        // prefilled from that item.
        FeedbackEditorScreen(
            feedback = previewFeedbackItems.first(),
            state = FeedbackEditorState.Idle,
            onDismiss = {},
            onPost = { _, _ -> },
            postError = remember { MutableSharedFlow<String>() },
            validationErrors = remember { MutableStateFlow<FeedbackValidationResult.Invalid?>(null) },
        )
    }
}
