/*
 * Checks formatDate's age buckets against a fixed now in UTC, from "Just now" through minutes,
 * hours and days to short dates. It also checks that a string that does not parse as a timestamp
 * comes back unchanged.
 */
package com.lanretro.sdk.internal

import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test

class DateFormatterTest {
    @Test
    fun formatsTheAgeOfATimestamp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        val now = java.time.Instant.parse("2026-12-15T12:00:00Z").toEpochMilli()
        // For example, 10:01 is 1 h 59 min before noon and reads "1 hour ago", so ages round down.
        // Thirty seconds reads "Just now".
        val cases = listOf(
            "2026-12-15T11:59:30.123456Z" to "Just now",
            "2026-12-15T11:59:00.000Z" to "1 minute ago",
            "2026-12-15T11:15:00.000Z" to "45 minutes ago",
            "2026-12-15T10:01:00.000Z" to "1 hour ago",
            "2026-12-13T12:00:00.000Z" to "2 days ago",
            "2026-03-08T12:00:00.000Z" to "Mar 8",
            "2025-01-03T12:00:00.000Z" to "Jan 3, 2025",
            "2026-12-15" to "2026-12-15",
        )
        for ((iso, expected) in cases) assertEquals(iso, expected, formatDate(iso, now))
    }
}
