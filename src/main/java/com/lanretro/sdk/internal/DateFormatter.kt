/*
 * Builds the relative time labels shown for feedback and comments. The timestamp is trimmed to
 * milliseconds and parsed as UTC, and its distance from now picks a branch. Older posts fall back
 * to a calendar date in the device's zone and locale.
 */
package com.lanretro.sdk.internal

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.text.Regex

/**
 * Converts an ISO-8601 timestamp to a human-friendly relative string.
 *
 * | Delta                     | Output                |
 * |---------------------------|-----------------------|
 * | < 1 minute                | "Just now"            |
 * | 1 – 59 minutes            | "X minutes ago"       |
 * | 1 – 23 hours              | "X hours ago"         |
 * | 1 – 6 days                | "X days ago"          |
 * | ≥ 7 days, same year       | "Mar 8" / "Feb 20"    |
 * | ≥ 7 days, different year  | "Jan 3, 2025"         |
 *
 */
fun formatDate(iso8601: String, now: Long = System.currentTimeMillis()): String {
    // Truncate the fractional seconds to millisecond precision
    val normalised = iso8601.replace(Regex("(\\.\\d{3})\\d+"), "$1")
    // Needs exactly three fractional digits and a literal Z. Input without fractional seconds, or
    // with any other offset, fails to parse.
    val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        // The Z in the pattern is only a literal, so UTC must be set here, or the time would be
        // read in the device's zone.
        timeZone = TimeZone.getTimeZone("UTC")
    }

    // Unparseable input is returned unchanged.
    val postedAt: Date = runCatching { parser.parse(normalised) }.getOrNull()
        ?: return iso8601

    // now is a parameter so callers can fix the reference time; by default it is the current
    // clock.
    val postedMs = postedAt.time
    // A future timestamp gives a negative difference, which shows as "Just now".
    val diffMs   = now - postedMs
    // Conversions truncate. For example, 119 minutes gives hours = 1.
    val minutes  = TimeUnit.MILLISECONDS.toMinutes(diffMs)
    val hours    = TimeUnit.MILLISECONDS.toHours(diffMs)
    val days     = TimeUnit.MILLISECONDS.toDays(diffMs)

    // Branches are tested in order, each assuming the earlier ones failed. For example, 3 days and
    // 2 hours gives minutes 4440 and hours 74, so it falls through to days = 3 and shows 3 days
    // ago.
    return when {
        minutes < 1  -> "Just now"
        minutes < 60 -> "$minutes ${pluralise("minute", minutes)} ago"
        hours   < 24 -> "$hours ${pluralise("hour", hours)} ago"
        days    < 7  -> "$days ${pluralise("day", days)} ago"
        else -> {
            // This formatter uses the default time zone, the same as nowYear, so both years are
            // compared in one zone.
            val postYear = SimpleDateFormat("yyyy", Locale.US).format(postedAt).toInt()
            val nowYear  = SimpleDateFormat("yyyy", Locale.US).apply {
                timeZone = TimeZone.getDefault()
            }.format(Date(now)).toInt()
            val pattern = if (postYear == nowYear) "MMM d" else "MMM d, yyyy"
            // Month names follow the device locale, while the years above use Locale.US so that
            // toInt gets ASCII digits.
            SimpleDateFormat(pattern, Locale.getDefault()).apply {
                timeZone = TimeZone.getDefault()
            }.format(postedAt)
        }
    }
}

private fun pluralise(word: String, count: Long): String {
    // Only a count of exactly 1 stays singular.
    return if (count == 1L) word else "${word}s"
}
