/*
 * Checks FedoStore's rules. Feedback and comment upserts are ignored until their list is loaded.
 * New entries go first, while existing ones are replaced in place. A feedback's commentsCount
 * follows the size of its loaded comment list.
 */
package com.lanretro.sdk.internal.core.internal

import com.lanretro.sdk.internal.core.models.Feedback
import com.lanretro.sdk.internal.core.models.FeedbackAuthor
import com.lanretro.sdk.internal.core.models.FeedbackComment
import com.lanretro.sdk.internal.core.models.FeedbackCommentAuthor
import com.lanretro.sdk.internal.core.models.FeedbackStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FedoStoreTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty store.
     */
    private val store = FedoStore()

    private fun feedback(id: String, comments: Int = 0) = Feedback(
        id, "t", "b", false, false, comments, 0, FeedbackAuthor("A", "A", "#000000"), FeedbackStatus.in_review, "",
    )

    private fun comment(id: String, body: String = "c") =
        FeedbackComment(id, body, true, FeedbackCommentAuthor("A", "A", "#000000", false), "")

    private fun count(id: String) = store.feedbacks.value!!.first { it.id == id }.commentsCount

    @Test
    fun commentsCountFollowsInsertedAndDeletedComments() {
        store.setFeedbacks(listOf(feedback("f", comments = 1)))
        // Comments never loaded: the upsert is dropped and the count stays.
        store.upsertComment("f", comment("c1"))
        assertNull(store.getFeedbackComments("f").value)
        assertEquals(1, count("f"))

        store.setComments("f", listOf(comment("c1")))
        // c2 is new, so it goes first, and c1 is replaced where it stands, giving [c2, c1] and a
        // count of 2.
        store.upsertComment("f", comment("c2"))
        store.upsertComment("f", comment("c1", body = "edited"))
        assertEquals(listOf("c2" to "c", "c1" to "edited"), store.getFeedbackComments("f").value!!.map { it.id to it.body })
        assertEquals(2, count("f"))

        store.deleteComment("f", "c2")
        store.deleteComment("f", "c1")
        // Deleting an unknown id changes nothing.
        store.deleteComment("f", "gone")
        assertEquals(emptyList<FeedbackComment>(), store.getFeedbackComments("f").value)
        assertEquals(0, count("f"))
    }

    @Test
    fun feedbacksAreUpsertedDeletedAndVotedOnlyOnceLoaded() {
        store.upsertFeedback(feedback("early"))
        // An upsert before setFeedbacks is dropped, and the list stays null rather than holding
        // one item.
        assertNull(store.feedbacks.value)

        store.setFeedbacks(listOf(feedback("a"), feedback("b")))
        // "new" goes first and the changed "a" keeps its place: [new, a, b], with "a" at index 1.
        store.upsertFeedback(feedback("new"))
        store.upsertFeedback(feedback("a").copy(title = "changed"))
        assertEquals(listOf("new", "a", "b"), store.feedbacks.value!!.map { it.id })
        assertEquals("changed", store.feedbacks.value!![1].title)

        store.setComments("b", listOf(comment("c")))
        // Deleting "b" removes it from the list, even though its comments were loaded.
        store.deleteFeedback("b")
        assertEquals(listOf("new", "a"), store.feedbacks.value!!.map { it.id })

        // Each toggle flips voted and moves the count by one: from 0 to 1, then back to 0.
        store.toggleFeedbackVote("a")
        assertEquals(true to 1, store.feedbacks.value!![1].let { it.voted to it.votesCount })
        store.toggleFeedbackVote("a")
        assertEquals(false to 0, store.feedbacks.value!![1].let { it.voted to it.votesCount })
    }
}
