/*
 * Checks SortFeedbacks' two orderings. One sorts by feedbacksStatusOrder, then by votes, then
 * newest first. The other keeps a pinned id order, but only while that order names exactly the
 * feedbacks in the list.
 */
package com.lanretro.sdk.internal.usecases

import com.lanretro.sdk.internal.core.models.Feedback
import com.lanretro.sdk.internal.core.models.FeedbackAuthor
import com.lanretro.sdk.internal.core.models.FeedbackStatus
import com.lanretro.sdk.internal.feedbacksStatusOrder
import org.junit.Assert.assertEquals
import org.junit.Test

class SortFeedbacksTest {
    /**
     * Every feedback shares one default createdAt, so only the two 3-vote review items differ in
     * age.
     */
    private fun feedback(id: String, status: FeedbackStatus, votes: Int, createdAt: String = "2026-01-01T00:00:00.000Z") =
        Feedback(id, id, "", false, false, 0, votes, FeedbackAuthor("A", "A", "#000000"), status, createdAt)

    private val list = listOf(
        feedback("closed", FeedbackStatus.closed, 50),
        feedback("review-old", FeedbackStatus.in_review, 3, "2026-01-01T00:00:00.000Z"),
        feedback("review-new", FeedbackStatus.in_review, 3, "2026-02-01T00:00:00.000Z"),
        feedback("review-top", FeedbackStatus.in_review, 9),
        feedback("done", FeedbackStatus.done, 1),
        feedback("progress", FeedbackStatus.in_progress, 0),
        feedback("planned", FeedbackStatus.planned, 0),
    )

    @Test
    fun sortsByStatusOrderThenVotesThenNewest() {
        // in_progress and planned precede in_review, which precedes done and closed. Within
        // in_review, 9 votes beat 3, and of the two 3-vote items the February one comes first.
        assertEquals(
            listOf("progress", "planned", "review-top", "review-new", "review-old", "done", "closed"),
            SortFeedbacks.sort(list, feedbacksStatusOrder).map { it.id },
        )
    }

    @Test
    fun aPinnedOrderHoldsOnlyWhileItCoversTheSameFeedbacks() {
        val pinned = linkedSetOf("closed", "done", "planned", "progress", "review-new", "review-old", "review-top")
        // The pinned set lists every id in the list, so its order is returned unchanged, ignoring
        // status and votes.
        assertEquals(pinned.toList(), SortFeedbacks.sort(list, pinned, feedbacksStatusOrder).map { it.id })

        val withNew = list + feedback("new", FeedbackStatus.in_progress, 1)
        // An id missing from the pin makes the full sort apply. The new in_progress item with 1
        // vote then beats progress with 0 and leads.
        assertEquals("new", SortFeedbacks.sort(withNew, pinned, feedbacksStatusOrder).first().id)
    }
}
