/*
 * Details screen for a single feedback: a header with status, text, author, date and vote button,
 * then a pull-to-refresh list of comments, with a comment input bar at the bottom. Callers own all
 * data. This file keeps only UI state: the comment draft, the comment whose action sheet is open,
 * the comment being edited and the dialog shown. Results come back through three flows: a
 * successful comment submit clears the draft, and comment or delete errors show as snackbars.
 */
package com.lanretro.sdk.internal.ui.screens.feedbackDetails

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanretro.sdk.R
import com.lanretro.sdk.internal.core.models.Feedback
import com.lanretro.sdk.internal.core.models.FeedbackComment
import com.lanretro.sdk.internal.formatDate
import com.lanretro.sdk.internal.ui.commonComponents.AppBar
import com.lanretro.sdk.internal.ui.commonComponents.FedoFeedbackScreenScaffold
import com.lanretro.sdk.internal.ui.commonComponents.FeedbackErrorState
import com.lanretro.sdk.internal.ui.commonComponents.FeedbackStatusLabel
import com.lanretro.sdk.internal.ui.commonComponents.FeedbackVoteButton
import com.lanretro.sdk.internal.ui.screens.feedbackDetails.components.CommentInputBar
import com.lanretro.sdk.internal.ui.screens.feedbackDetails.components.FeedbackCommentMoreBottomSheet
import kotlinx.coroutines.flow.SharedFlow

/**
 * One feedback with its comments. Renders from the given state; every action goes back through a
 * callback. The user's own feedback gets Edit and Delete in the top bar, the user's own comments
 * Edit and Delete in their "more" sheet.
 */
@Composable
internal fun FeedbackDetailsScreen(
    feedback: Feedback?,
    feedbackDetailsState: FeedbackDetailsState,
    navigateBack: () -> Unit,
    refresh: () -> Unit,
    retryLoading: () -> Unit,
    upvote: () -> Unit,
    deleteFeedback: () -> Unit,
    deleteError: SharedFlow<String>,
    editFeedback: () -> Unit,
    postComment: (String) -> Unit,
    editComment: (commentId: String, content: String) -> Unit,
    deleteComment: (String) -> Unit,
    commentSubmitted: SharedFlow<Unit>,
    commentError: SharedFlow<String>,
    modifier: Modifier = Modifier,
) {
    // Text of the comment bar, shared by new comments and edits, held in remember for as long as
    // this composition lives.
    var draft by remember { mutableStateOf("") }
    // The comment whose "more" sheet is open, and the one being edited. While editing, the comment
    // bar holds its text, and sending saves it instead of posting a new comment.
    var moreComment by remember { mutableStateOf<FeedbackComment?>(null) }
    // Set only by the sheet's Edit action and cleared by Cancel or by sending, so edit mode ends
    // after one save.
    var editingComment by remember { mutableStateOf<FeedbackComment?>(null) }
    // CANT_DELETE_FEEDBACK is never chosen: Delete is offered only on the user's own feedback, and
    // a refused delete comes back through deleteError.
    var dialogType by remember { mutableStateOf<DialogType?>(null) }
    // Shared by both error flows. Each collector suspends while its message is shown, so messages
    // from one flow appear one after another, in order.
    val snackbarHostState = remember { SnackbarHostState() }
    // Captured here because the Copy action runs in a click callback, where LocalContext can't be
    // read.
    val context = LocalContext.current

    // The draft is kept until the comment was posted, so a failed post doesn't lose it.
    LaunchedEffect(commentSubmitted) {
        // Only the post path waits for this signal; the edit path clears the draft itself when
        // sending.
        commentSubmitted.collect { draft = "" }
    }
    LaunchedEffect(commentError) {
        // Keyed on the flow object, so passing a different flow restarts collection on the new
        // one.
        commentError.collect { message -> snackbarHostState.showSnackbar(message) }
    }
    LaunchedEffect(deleteError) {
        deleteError.collect { message -> snackbarHostState.showSnackbar(message) }
    }

    // imePadding lifts the whole scaffold above the keyboard, so the comment bar stays visible
    // while typing.
    FedoFeedbackScreenScaffold(
        modifier = modifier.imePadding(),
        topBar = {
            AppBar(
                title = "Details",
                onNavigateUp = navigateBack,
                actions = {
                    if (feedback?.myFeedback == true) {
                        // Shown only when feedback is loaded and myFeedback is true; a null
                        // feedback hides both buttons.
                        IconButton(onClick = editFeedback) {
                            Icon(
                                imageVector = ImageVector.vectorResource(R.drawable.edit),
                                contentDescription = "Edit feedback",
                            )
                        }
                        // Delete only opens the confirmation dialog; deleteFeedback is called from
                        // that dialog's confirm button.
                        IconButton(onClick = { dialogType = DialogType.CONFIRM_DELETE_FEEDBACK }) {
                            Icon(
                                imageVector = ImageVector.vectorResource(R.drawable.delete),
                                contentDescription = "Delete feedback",
                            )
                        }
                    }
                },
            )
        },
        bottomBar = {
            Column {
                // The banner above the bar shows only while a comment is being edited.
                if (editingComment != null) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, end = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "Editing comment",
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.labelLarge,
                        )
                        // Cancel leaves edit mode and empties the bar, so the next send posts a
                        // new comment.
                        TextButton(
                            onClick = {
                                editingComment = null
                                draft = ""
                            },
                        ) { Text("Cancel") }
                    }
                }
                // sendingComment can only be true in the Success state; Loading and Error leave
                // the bar idle.
                CommentInputBar(
                    sendingComment = (feedbackDetailsState as? FeedbackDetailsState.Success)?.sendingComment == true,
                    value = draft,
                    onValueChange = { draft = it },
                    onSend = {
                        val edited = editingComment
                        if (edited == null) {
                            postComment(draft)
                        } else {
                            // When editing, the draft is cleared and edit mode is left right after
                            // this call, without waiting for commentSubmitted or commentError.
                            editComment(edited.id, draft)
                            editingComment = null
                            draft = ""
                        }
                    },
                )
            }
        },
        snackbarHost = {
            SnackbarHost(snackbarHostState)
        },
    ) { innerPadding ->
        PullToRefreshBox(
            isRefreshing = (feedbackDetailsState as? FeedbackDetailsState.Success)?.refreshing == true,
            onRefresh = refresh,
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
        ) {
            // Header and state rows share one LazyColumn, so the pull-to-refresh gesture works
            // from anywhere on the screen.
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // The header depends only on feedback, not on the state, so it can show while
                // comments load or after they fail.
                if (feedback != null) {
                    item {
                        FeedbackHeader(feedback = feedback, onVote = upvote)
                        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                    }
                }
                when (feedbackDetailsState) {
                    // Loading shows a spinner row under the header instead of the comments.
                    FeedbackDetailsState.Loading -> item {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(24.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The Loading description gives the spinner a text that semantics
                            // queries and screen readers can find.
                            CircularProgressIndicator(
                                modifier = Modifier.semantics { contentDescription = "Loading" },
                            )
                        }
                    }

                    is FeedbackDetailsState.Error -> item {
                        // Retry calls retryLoading, not refresh; the two are separate callbacks
                        // from the caller.
                        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                            FeedbackErrorState(onRetry = retryLoading)
                        }
                    }

                    is FeedbackDetailsState.Success -> {
                        item {
                            // The title reads No comments yet for an empty list and Comments
                            // otherwise.
                            Text(
                                text = if (feedbackDetailsState.comments.isEmpty()) "No comments yet" else "Comments",
                                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                                style = MaterialTheme.typography.titleSmall,
                            )
                        }
                        // Comment ids are the item keys, so LazyColumn keeps each row's state
                        // across reorders; two comments with the same id would make LazyColumn
                        // throw.
                        items(feedbackDetailsState.comments, key = { it.id }) { comment ->
                            CommentItem(comment = comment, onMore = { moreComment = comment })
                        }
                    }
                }
            }
        }
    }

    // Each action closes the sheet itself, since the sheet doesn't.
    moreComment?.let { comment ->
        FeedbackCommentMoreBottomSheet(
            showEdit = comment.myComment,
            showDelete = comment.myComment,
            onCopy = {
                context.getSystemService(ClipboardManager::class.java)
                    ?.setPrimaryClip(ClipData.newPlainText("comment", comment.body))
                moreComment = null
            },
            onEdit = {
                editingComment = comment
                draft = comment.body
                moreComment = null
            },
            onDelete = {
                deleteComment(comment.id)
                moreComment = null
            },
            onDismiss = { moreComment = null },
        )
    }

    // Only the delete confirmation is handled; a null dialogType shows nothing.
    if (dialogType == DialogType.CONFIRM_DELETE_FEEDBACK) {
        // Confirm clears dialogType before calling deleteFeedback, so the dialog closes whatever
        // the delete's outcome; dismissing it or pressing Cancel only clears dialogType.
        AlertDialog(
            onDismissRequest = { dialogType = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        dialogType = null
                        deleteFeedback()
                    },
                ) { Text("Delete") }
            },
            dismissButton = {
                TextButton(onClick = { dialogType = null }) { Text("Cancel") }
            },
            title = { Text("Delete feedback?") },
            text = { Text("This feedback and its comments will be removed for good.") },
        )
    }
}

/**
 * Top block of the details: status label, title, body when not blank, then author and relative
 * date on the left with the vote button on the right.
 */
@Composable
private fun FeedbackHeader(
    feedback: Feedback,
    onVote: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        FeedbackStatusLabel(feedback.status)
        Text(
            text = feedback.title,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.SemiBold,
        )
        // A blank body is skipped entirely, so no empty line takes up spacing between the title
        // and the author.
        if (feedback.body.isNotBlank()) {
            Text(
                text = feedback.body,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) takes all the width left over, pushing the vote button to the end of the
            // row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = feedback.author.name,
                    style = MaterialTheme.typography.labelLarge,
                )
                // formatDate returns createdAt unchanged when it can't be parsed as a UTC
                // timestamp with milliseconds.
                Text(
                    text = formatDate(feedback.createdAt),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Tapping calls onVote, which the screen wires to upvote; the count shown comes only
            // from feedback.
            FeedbackVoteButton(
                votesCount = feedback.votesCount,
                voted = feedback.voted,
                onClick = onVote,
            )
        }
    }
}

/**
 * One comment row: author and relative date beside a more button, with the body underneath.
 */
@Composable
private fun CommentItem(
    comment: FeedbackComment,
    onMore: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 4.dp, bottom = 12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = comment.author.name,
                    style = MaterialTheme.typography.labelLarge,
                )
                Text(
                    text = formatDate(comment.createdAt),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Only reports the tap; the screen then opens the more sheet for this comment.
            IconButton(onClick = onMore) {
                Icon(Icons.Default.MoreVert, contentDescription = "More")
            }
        }
        // The row's end padding is 4dp so the more button sits near the edge; the extra 12dp here
        // brings the body's end to 16dp, matching its start.
        Text(
            text = comment.body,
            modifier = Modifier.padding(end = 12.dp),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
