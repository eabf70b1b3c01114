package com.lanretro.sdk.internal.core.internal

/** Maximum character length for feedback post titles. */
const val FEEDBACK_TITLE_MAX_CHARS = 200

/** Maximum character length for feedback post bodies. */
const val FEEDBACK_BODY_MAX_CHARS = 5_000

/** Maximum character length for comment bodies. */
const val FEEDBACK_COMMENT_BODY_MAX_CHARS = 5_000
