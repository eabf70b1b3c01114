/*
 * Keeps an in-memory cache of feedback items and, for each feedback id, its comment list, all
 * exposed as StateFlows so observers see every change. A null value means that list has not been
 * loaded yet. Most updates leave an unloaded list null instead of building a partial one. Adding
 * or deleting a comment also adjusts the matching feedback's commentsCount.
 */
package com.lanretro.sdk.internal.core.internal

import com.lanretro.sdk.internal.core.models.Feedback
import com.lanretro.sdk.internal.core.models.FeedbackComment
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class FedoStore {
    private val _feedbacks = MutableStateFlow<List<Feedback>?>(null)
    val feedbacks = _feedbacks.asStateFlow()

    /**
     * One flow per feedback id, created lazily by whichever method first asks for that id.
     */
    private val _comments = mutableMapOf<String, MutableStateFlow<List<FeedbackComment>?>>()

    /**
     * Returns the same flow instance for an id every time, so a later setComments reaches
     * collectors that subscribed before loading.
     */
    fun getFeedbackComments(feedbackId: String): StateFlow<List<FeedbackComment>?> = _comments.getOrPut(feedbackId) {
        MutableStateFlow(null)
    }

    fun setFeedbacks(feedbacks: List<Feedback>) {
        this._feedbacks.value = feedbacks
    }

    fun setComments(feedbackId: String, newComments: List<FeedbackComment>) {
        _comments.getOrPut(feedbackId) {
            MutableStateFlow(emptyList())
        }.value = newComments
    }

    fun upsertComment(feedbackId: String, comment: FeedbackComment) {
        val commentsData = _comments.getOrPut(feedbackId) {
            MutableStateFlow(null)
        }
        // If comments were never loaded, the upsert is dropped and the feedback count is not
        // raised either.
        val currentComments = commentsData.value ?: return
        val index = currentComments.indexOfFirst { it.id == comment.id }

        // New comments go to the front of the list
        if (index != -1) commentsData.value = currentComments.map { if (it.id == comment.id) comment else it }
        else commentsData.value = listOf(comment) + currentComments

        // Only a newly added comment raises the count. A count of 3 becomes 4, while replacing an
        // existing id leaves it at 3.
        if (index == -1) _feedbacks.update { current ->
            current?.map { if (it.id == feedbackId) it.copy(commentsCount = it.commentsCount + 1) else it }
        }

    }

    fun deleteComment(feedbackId: String, commentId: String) {
        _comments[feedbackId]?.let { comments ->
            val currentComments = comments.value ?: return@let
            comments.value = currentComments.filter { it.id != commentId }
        }

        // The count drops even if the comments were never loaded or lacked commentId, and is
        // clamped so it never goes below 0.
        _feedbacks.update { current ->
            current?.map { if (it.id == feedbackId) it.copy(commentsCount = (it.commentsCount - 1).coerceAtLeast(0)) else it }
        }
    }

    fun upsertFeedback(feedback: Feedback) {
        _feedbacks.update { current ->
            if (current == null) return@update null
            current.find { it.id == feedback.id }?.let { current.map { if (it.id == feedback.id) feedback else it } } ?: (listOf(feedback) + current)
        }
    }

    fun deleteFeedback(id: String) {
        _feedbacks.update { current ->
            if (current == null) return@update null
            val index = current.indexOfFirst { it.id == id }
            if (index == -1) return@update current
            // Cached comments are dropped only when the feedback was actually in the list.
            _comments.remove(id)
            current.toMutableList().apply { removeAt(index) }.toList()
        }
    }

    fun toggleFeedbackVote(id: String) {
        _feedbacks.update { current ->
            current?.map {
                // votesCount reads the old voted flag. A feedback not yet voted with 5 votes
                // becomes voted with 6.
                if (it.id == id) it.copy(voted = it.voted.not(), votesCount = it.votesCount + (if (it.voted) -1 else 1))
                else it
            }
        }
    }
}
