/*
 * Drives the feedback list screen: once the session reports Authenticated, it collects the core's
 * feedback stream and starts a fetch, and it publishes Loading, Error or Success through a single
 * StateFlow. Every list, whether from the stream or from a fetch, goes through showFeedbacks,
 * which sorts it by status order and by the ids in the order last shown. Retry, refresh and vote
 * toggling are the public entry points, and refresh and voting return early unless a list is
 * shown.
 */
package com.lanretro.sdk.internal.ui.screens.feedbacks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanretro.sdk.internal.FedoLogger
import com.lanretro.sdk.internal.FedoRuntime
import com.lanretro.sdk.internal.SessionManager
import com.lanretro.sdk.internal.SessionState
import com.lanretro.sdk.internal.core.ApiResult
import com.lanretro.sdk.internal.core.FedoCore
import com.lanretro.sdk.internal.core.models.Feedback
import com.lanretro.sdk.internal.feedbacksStatusOrder
import com.lanretro.sdk.internal.usecases.SortFeedbacks
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class FeedbacksViewModel(
        private val runtime: FedoRuntime
) : ViewModel() {

    private val sessionManager: SessionManager
        get() = runtime.sessionManager
    private val core: FedoCore
        get() = runtime.core

    /**
     * Ids in the order last shown, passed as the pinned set to the next sort; a Set built by toSet
     * keeps insertion order. Emptied before each fetch.
     */
    private var pinnedFeedbacksOrder: Set<String> = setOf()

    private val _feedbacksState = MutableStateFlow<FeedbacksState>(FeedbacksState.Loading)
    val feedbacksState: StateFlow<FeedbacksState> = _feedbacksState.asStateFlow()

    init {
        FedoLogger.logd("FeedbacksViewModel: init")
        listenToAuthenticationState()
    }

    private fun listenToAuthenticationState() {
        viewModelScope.launch {
            sessionManager.authState.collect { state ->
                FedoLogger.logd("auth state changed to=$state")
                when (state) {
                    SessionState.Authenticating -> {}
                    is SessionState.Error -> {
                        // An auth error replaces whatever is shown, including a loaded list.
                        _feedbacksState.update { FeedbacksState.Error(state.message) }
                    }
                    SessionState.Authenticated -> {
                        listenToFeedback()
                        // The fetch runs in its own coroutine so this collector is not suspended
                        // while the request is in flight.
                        viewModelScope.launch { fetchFeedbacks() }
                    }
                }
            }
        }
    }

    private fun listenToFeedback() {
        viewModelScope.launch {
            // Null emissions are dropped, so the state stays as it is until a list arrives.
            core.feedbacksFlow.filterNotNull().collect { feedbacks -> showFeedbacks(feedbacks) }
        }
    }

    private fun showFeedbacks(feedbacks: List<Feedback>) {
        val orderedFeedbacks = SortFeedbacks.sort(feedbacks, pinnedFeedbacksOrder, feedbacksStatusOrder)
        // The sorted order becomes the pinned order for the next emission.
        pinnedFeedbacksOrder = orderedFeedbacks.map { it.id }.toSet()

        // The current state builds the next one from the list, so Loading, Error and Success can
        // each handle it in their own way.
        _feedbacksState.update { it.update(orderedFeedbacks) }
    }

    private suspend fun fetchFeedbacks() {
        // With no pinned ids, the fetched list is sorted without regard to the order it was shown
        // in before.
        pinnedFeedbacksOrder = mutableSetOf()
        val res = core.fetchFeedbacks()
        if (res is ApiResult.Failure) {
            _feedbacksState.update { FeedbacksState.Error(res.toString()) }
        } else if (res is ApiResult.Success) {
            // The store doesn't emit a list equal to the one it holds, so it is sorted afresh here.
            showFeedbacks(res.data)
        }
    }

    fun retryFetchingFeedbacks() {
        viewModelScope.launch {
            _feedbacksState.update { FeedbacksState.Loading }

            // Check if API token exists
            if (sessionManager.apiToken.isBlank()) {
                // No API token - re-initialize authentication
                sessionManager.initialize()
                // The listenToAuthenticationState() flow will handle the rest
            } else {
                // API token exists - just re-fetch all feedbacks
                fetchFeedbacks()
            }
        }
    }

    fun refreshFetchFeedbacks() {
        val currentState = _feedbacksState.value
        // Refresh only starts from Success, so the list stays visible with a refreshing flag
        // instead of falling back to Loading.
        if (currentState !is FeedbacksState.Success) return

        _feedbacksState.update { currentState.copy(refreshing = true) }
        viewModelScope.launch {
            fetchFeedbacks()
            // A failed fetch replaces the state with Error, so refreshing is cleared only if the
            // list is still shown.
            val newState = _feedbacksState.value
            if (newState is FeedbacksState.Success) {
                _feedbacksState.update { newState.copy(refreshing = false) }
            }
        }
    }

    fun toggleVote(feedbackId: String) {
        val currentState = _feedbacksState.value
        // Votes are ignored unless a list is shown; this method does not touch the state itself.
        if (currentState !is FeedbacksState.Success) return

        viewModelScope.launch {
            core.toggleFeedbackVote(feedbackId)
        }
    }
}
