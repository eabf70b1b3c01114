package com.lanretro.sdk.internal.usecases

import com.lanretro.sdk.internal.core.models.Feedback
import com.lanretro.sdk.internal.core.models.FeedbackStatus

/**
 * Produces the display order for a board: by position of the status in the
 * given status order, then most upvoted first, then newest first on a
 * vote-count tie.
 *
 * Also resolves a pinned order: it wins only while it covers exactly the set
 * of posts given; otherwise the default [sort] applies.
 */
object SortFeedbacks {

    fun sort(
        feedbacks: List<Feedback>,
        statusOrder: List<FeedbackStatus>,
    ): List<Feedback> {
        // Unknown statuses sort after every known one.
        fun rank(f: Feedback): Int =
            statusOrder.indexOf(f.status).let { if (it == -1) statusOrder.size else it }

        // sortedWith is stable, so posts equal on all three keys keep their input order.
        return feedbacks.sortedWith(
            compareBy<Feedback> { rank(it) }
                .thenByDescending { it.votesCount }
                .thenByDescending { it.createdAt },
        )
    }

    /**
     * Applies [pinnedOrder] when its ids match those of [feedbacks] exactly;
     * otherwise re-sorts by the default rules.
     */
    fun sort(
        feedbacks: List<Feedback>,
        pinnedOrder: Set<String>,
        statusOrder: List<FeedbackStatus>,
    ): List<Feedback> {
        // Set equality ignores order, and duplicate ids in feedbacks collapse, so a list with
        // repeated ids can still match.
        if (pinnedOrder != feedbacks.map { it.id }.toSet()) {
            return sort(feedbacks, statusOrder)
        }
        // The pin position is the set's iteration order, e.g. {b, a} maps b to 0 and a to 1.
        val position = pinnedOrder.withIndex().associate { (index, id) -> id to index }
        // After the check above every id has a position, so the fallback never applies.
        return feedbacks.sortedBy { position[it.id] ?: Int.MAX_VALUE }
    }
}
