/*
 * Runs the detail screen for one feedback item. It picks that item out of the core's shared
 * feedback list and gathers its comments into a single details state, which both a live comment
 * stream and one-off fetches update. It turns user actions (commenting, voting, editing, deleting,
 * refreshing) into core calls. Failures either replace the state with Error or go out as one-shot
 * messages on buffered shared flows, and navigateBack fires once the item is deleted or no longer
 * found.
 */
package com.lanretro.sdk.internal.ui.screens.feedbackDetails

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanretro.sdk.internal.FedoLogger
import com.lanretro.sdk.internal.FedoRuntime
import com.lanretro.sdk.internal.MAX_FEEDBACK_COMMENT_CHARS_COUNT
import com.lanretro.sdk.internal.SessionManager
import com.lanretro.sdk.internal.core.ApiResult
import com.lanretro.sdk.internal.core.FedoCore
import com.lanretro.sdk.internal.core.models.Feedback
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class FeedbackDetailsViewModel(
    private val feedbackID: String,
    private val runtime: FedoRuntime,
) : ViewModel() {
    private val sessionManager: SessionManager
        get() = runtime.sessionManager
    private val core: FedoCore
        get() = runtime.core

    /**
     * Holds null until the list first arrives, and also whenever no item matches feedbackID.
     * Sharing stops 5 seconds after the last subscriber leaves, so a brief gap such as a
     * configuration change keeps the upstream running.
     */
    val feedbackState: StateFlow<Feedback?> = core.feedbacksFlow
        .filterNotNull()
        .map { feedbacks -> feedbacks.find { it.id == feedbackID } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    private val _feedbackDetailsState =
        MutableStateFlow<FeedbackDetailsState>(FeedbackDetailsState.Loading)
    val feedbackDetailsState = _feedbackDetailsState.asStateFlow()

    /**
     * With extraBufferCapacity 1, tryEmit succeeds without a waiting collector. With no subscriber
     * and no replay, though, the event is simply dropped.
     */
    private val _navigateBack = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val navigateBack = _navigateBack.asSharedFlow()

    private val _deleteError = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val deleteError = _deleteError.asSharedFlow()

    /**
     * The stream collector and the first fetch run as separate coroutines, so either one may
     * update the state first.
     */
    init {
        FedoLogger.logd("FeedbackDetailsViewModel: init")
        listenToFeedbackComments()
        viewModelScope.launch {
            fetchComments()
        }
    }

    private fun listenToFeedbackComments() {
        viewModelScope.launch {
            core.commentsFor(feedbackID)
                .filterNotNull()
                .collect { comments ->
                    _feedbackDetailsState.update { it.update(comments) }
                }
        }
    }

    /**
     * A failure replaces the whole current state, including any loaded comments, with Error built
     * from the result's toString.
     */
    private suspend fun fetchComments() {
        when (val result = core.fetchFeedbackComments(feedbackID)) {
            is ApiResult.Success -> {
                _feedbackDetailsState.update { it.update(result.data) }
            }

            is ApiResult.Failure ->
                _feedbackDetailsState.update { FeedbackDetailsState.Error(result.toString()) }
        }
    }

    /**
     * Loading is set before the fetch in the same coroutine, so the fetch's result always comes
     * after the reset.
     */
    fun retryLoading() {
        viewModelScope.launch {
            _feedbackDetailsState.update { FeedbackDetailsState.Loading }
            fetchComments()
        }
    }

    /**
     * The refreshing flag is set synchronously before launching. The comments are reloaded only
     * after the feedback list is reloaded and still contains this item. Only the full success path
     * clears the flag with update(false); each failure replaces the state with Error instead.
     */
    fun refresh() {
        _feedbackDetailsState.update { it.update(true) }
        viewModelScope.launch {
            val first = core.fetchFeedbacks()
            when (first) {
                is ApiResult.Failure -> {
                    _feedbackDetailsState.update { FeedbackDetailsState.Error(first.toString()) }
                    return@launch
                }

                is ApiResult.Success -> Unit
            }
            // Null data counts as an empty list. For example, a successful fetch returning items
            // without feedbackID emits navigateBack and skips the comment fetch.
            if (first.dataOrNull.orEmpty().none { it.id == feedbackID }) {
                // The feedback is no longer in the fetched list, so leave the screen.
                _navigateBack.tryEmit(Unit)
                return@launch
            }
            when (val result = core.fetchFeedbackComments(feedbackID)) {
                is ApiResult.Failure -> {
                    _feedbackDetailsState.update { FeedbackDetailsState.Error(result.toString()) }
                    return@launch
                }

                is ApiResult.Success -> Unit
            }

            _feedbackDetailsState.update { it.update(false) }
        }
    }

    private val _commentSubmitted = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val commentSubmitted = _commentSubmitted.asSharedFlow()

    private val _commentError = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val commentError = _commentError.asSharedFlow()

    /**
     * Both checks use the trimmed text, so whitespace-only input is ignored without any message.
     * Input that is still too long after trimming emits an error and makes no network call.
     */
    fun submitComment(body: String) {
        val trimmed = body.trim()
        if (trimmed.isBlank()) return
        if (trimmed.length > MAX_FEEDBACK_COMMENT_CHARS_COUNT) {
            _commentError.tryEmit("Comment must be 2000 characters or less")
            return
        }
        // The sending flag is set before launching and cleared after either outcome, so it resets
        // on success and on failure alike.
        _feedbackDetailsState.update { it.setSendingComment(true) }
        viewModelScope.launch {
            when (core.createFeedbackComment(feedbackID, trimmed)) {
                is ApiResult.Success -> {
                    _commentSubmitted.tryEmit(Unit)
                }

                is ApiResult.Failure -> {
                    _commentError.tryEmit("Failed to send comment. Please try again later.")
                }
            }
            _feedbackDetailsState.update { it.setSendingComment(false) }
        }
    }

    fun toggleVote() {
        viewModelScope.launch {
            // The result is discarded, so a failed toggle produces no message here.
            core.toggleFeedbackVote(feedbackID)
        }
    }

    fun deleteComment(commentId: String) {
        viewModelScope.launch {
            when (core.deleteFeedbackComment(feedbackID, commentId)) {
                is ApiResult.Failure -> {
                    _deleteError.tryEmit("Failed to delete comment. Please try again later.")
                }

                is ApiResult.Success -> Unit
            }
        }
    }

    fun editComment(commentId: String, newBody: String) {
        viewModelScope.launch {
            // Failures go out on deleteError, so edit failures reach the screen through the same
            // channel as delete failures.
            when (core.updateFeedbackComment(feedbackID, commentId, newBody)) {
                is ApiResult.Failure -> {
                    _deleteError.tryEmit("Failed to update comment. Please try again later.")
                }

                is ApiResult.Success -> Unit
            }
        }
    }

    fun deleteFeedback() {
        viewModelScope.launch {
            // Every failure subtype is listed explicitly. On success the suspending emit is used,
            // which waits for buffer space rather than dropping the navigation event.
            when (core.deleteFeedback(feedbackID)) {
                is ApiResult.Failure.AuthError,
                is ApiResult.Failure.HttpError,
                is ApiResult.Failure.NetworkError,
                is ApiResult.Failure.ParseError,
                is ApiResult.Failure.ValidationError ->
                    _deleteError.tryEmit("Failed to delete feedback. Please try again later.")
                is ApiResult.Success ->
                    _navigateBack.emit(Unit)
            }
        }
    }
}
