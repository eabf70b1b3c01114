/*
 * Drives a screen that creates or edits one feedback entry. It exposes state flows for the matched
 * feedback, posting progress, validation errors and sign-in status, plus one-shot shared flows for
 * navigation and error messages. Construction starts collecting the session's auth state.
 * postFeedback validates input, marks the state as posting, calls the core's create or update,
 * then returns to idle with either a back-navigation or an error event.
 */
package com.lanretro.sdk.internal.ui.screens.feedbackEditor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.lanretro.sdk.internal.FedoLogger
import com.lanretro.sdk.internal.FedoRuntime
import com.lanretro.sdk.internal.SessionManager
import com.lanretro.sdk.internal.SessionState
import com.lanretro.sdk.internal.core.ApiResult
import com.lanretro.sdk.internal.core.FedoCore
import com.lanretro.sdk.internal.core.models.Feedback

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

internal class FeedbackEditorViewModel(
    private val feedbackID: String?,
    private val runtime: FedoRuntime
) : ViewModel() {

    companion object {
        fun factory(runtime: FedoRuntime): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // The factory ignores modelClass and builds this view model with no feedback
                    // id, so the instances it makes run in create mode; the unchecked cast relies
                    // on callers requesting this class.
                    return FeedbackEditorViewModel(null, runtime) as T
                }
            }
        }
    }

    /**
     * Both getters read the runtime on each access rather than caching its manager and core.
     */
    private val sessionManager: SessionManager get() = runtime.sessionManager
    private val core: FedoCore get() = runtime.core

    /**
     * True when an id was given; postFeedback uses it to choose update over create.
     */
    private val editMode get() = feedbackID != null

    // The feedback being edited, looked up by id in the core's feedback list
    val feedbackState: StateFlow<Feedback?> = core
        .feedbacksFlow
        .filterNotNull()
        .map { feedbacks: List<Feedback> -> feedbacks.find { it.id == feedbackID } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    private val _feedbackCreationState: MutableStateFlow<FeedbackEditorState> = MutableStateFlow(FeedbackEditorState.Idle)
    val feedbackCreationState: StateFlow<FeedbackEditorState> = _feedbackCreationState.asStateFlow()

    /**
     * With no replay, an event emitted while nobody collects is lost; the one-slot buffer only
     * lets an emit go ahead without waiting for a slow collector.
     */
    private val _navigateBack: MutableSharedFlow<Unit> = MutableSharedFlow(extraBufferCapacity = 1)
    val navigateBack: SharedFlow<Unit> = _navigateBack.asSharedFlow()

    private val _postError = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val postError: SharedFlow<String> = _postError.asSharedFlow()

    private val _validationErrors = MutableStateFlow<FeedbackValidationResult.Invalid?>(null)
    val validationErrors: StateFlow<FeedbackValidationResult.Invalid?> = _validationErrors.asStateFlow()

    private val _isAuthenticated = MutableStateFlow(false)
    val isAuthenticated: StateFlow<Boolean> = _isAuthenticated.asStateFlow()

    /**
     * Runs after the property initializers above, so the flows it updates already exist.
     */
    init { listenToAuthenticationState() }

    private fun listenToAuthenticationState() {
        viewModelScope.launch {
            sessionManager.authState.collect { authState ->
                _isAuthenticated.update { authState == SessionState.Authenticated }
                FedoLogger.logd("auth state changed to=${authState}")
                // An Error state sends a fixed message through postError; the other states only
                // update the flag above.
                when (authState) {
                    SessionState.Authenticating -> {}
                    SessionState.Authenticated -> {}
                    is SessionState.Error -> _postError.emit("Failed to create user. Please contact support")
                }
            }
        }
    }

    /**
     * Restarts session setup; the outcome arrives through the authState collection started in
     * init.
     */
    fun retryAuthentication() { sessionManager.initialize() }

    fun postFeedback(title: String, body: String) {
        // Ignores calls while a request is in flight, so a second tap can't send a duplicate post.
        if (feedbackCreationState.value is FeedbackEditorState.Posting) return
        val validationResult = validateFeedbackInput(title, body)
        if (validationResult is FeedbackValidationResult.Invalid) {
            // Invalid input stores the result for the UI and stops before any state change; valid
            // input clears earlier errors.
            _validationErrors.update { validationResult }; return
        } else _validationErrors.update { null }

        _feedbackCreationState.update { FeedbackEditorState.Posting }

        viewModelScope.launch {
            if (editMode) updateFeedback(feedbackID ?: return@launch, title, body)
            else createFeedback(title, body)
        }
    }

    private suspend fun createFeedback(title: String, body: String) {
        // Every failure subtype is handled alike: the state returns to Idle so the user can retry,
        // and a generic message is sent.
        when (core.createFeedback(title, body)) {
            is ApiResult.Success -> {
                _feedbackCreationState.update { FeedbackEditorState.Idle }
                // emit may suspend until a collector has room for the event, whereas the failure
                // path uses tryEmit, which drops the message if the single buffer slot is full.
                _navigateBack.emit(Unit)
            }
            is ApiResult.Failure.AuthError,
            is ApiResult.Failure.HttpError,
            is ApiResult.Failure.NetworkError,
            is ApiResult.Failure.ParseError,
            is ApiResult.Failure.ValidationError -> {
                _feedbackCreationState.update { FeedbackEditorState.Idle }
                _postError.tryEmit("Failed to post feedback. Please try again later.")
            }
        }
    }

    private suspend fun updateFeedback(id: String, title: String, body: String) {
        // Mirrors createFeedback but calls the core's update with the stored id and reports a
        // different message.
        when (core.updateFeedback(id, title, body)) {
            is ApiResult.Success -> {
                _feedbackCreationState.update { FeedbackEditorState.Idle }
                _navigateBack.emit(Unit)
            }
            is ApiResult.Failure.AuthError,
            is ApiResult.Failure.HttpError,
            is ApiResult.Failure.NetworkError,
            is ApiResult.Failure.ParseError,
            is ApiResult.Failure.ValidationError -> {
                _feedbackCreationState.update { FeedbackEditorState.Idle }
                _postError.tryEmit("Failed to update feedback. Please try again later.")
            }
        }
    }
}
