/*
 * Defines a fixed, in-memory list of three Feedback records with hard-coded authors, counts,
 * statuses and dates; nothing is fetched or stored, and the same list is returned on every access.
 */
package com.lanretro.sdk.internal

import com.lanretro.sdk.internal.core.models.Feedback
import com.lanretro.sdk.internal.core.models.FeedbackAuthor
import com.lanretro.sdk.internal.core.models.FeedbackStatus

/**
 * Built once when the file's class loads. Only the first item is marked voted and owned by the
 * current user, all three share the in_review status, and vote counts fall 23, 9, 3 in list order
 * while comment counts fall 184, 63, 47.
 */
internal val previewFeedbackItems: List<Feedback> = listOf(
    Feedback(
        id = "1",
        title = "Dark mode for the mobile app",
        body = "Reading the roadmap at night burns my eyes. A true dark theme would help a lot.",
        voted = true,
        myFeedback = true,
        votesCount = 23,
        commentsCount = 184,
        author = FeedbackAuthor("Alice", "A", "#123123"),
        status = FeedbackStatus.in_review,
        createdAt = "2026-06-01"
    ),
    Feedback(
        id = "2",
        title = "Auto-merge duplicate suggestions",
        body = "Same idea gets posted five times. Detect and merge so votes consolidate.",
        voted = false,
        myFeedback = false,
        votesCount = 9,
        commentsCount = 63,
        author = FeedbackAuthor("Bob", "b", "#429429"),
        status = FeedbackStatus.in_review,
        createdAt = "2026-06-03"
    ),
    Feedback(
        id = "3",
        title = "Custom statuses per board",
        body = "Our hardware team needs a \"Researching\" stage between Open and Planned.",
        voted = false,
        myFeedback = false,
        votesCount = 3,
        commentsCount = 47,
        author = FeedbackAuthor("Carol", "C", "111888"),
        status = FeedbackStatus.in_review,
        createdAt = "2026-06-10"
    )
)
