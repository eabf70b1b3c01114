/*
 * Checks that the fake core adds created feedback and comments to its seeded data. The counts
 * imply three seeded items and two comments on fake-fb-1.
 */
package com.lanretro.sdk.internal.core.internal

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class FakeFedoCoreImplTest {
    @Test
    fun createdItemsAreAddedBesideTheSeededOnes() = runBlocking {
        val core = FakeFedoCoreImpl()
        core.setToken("token")
        core.fetchFeedbacks()
        core.createFeedback("New", "")
        assertEquals(4, core.feedbacksFlow.value!!.size)

        core.createFeedbackComment("fake-fb-1", "New comment")
        assertEquals(3, core.commentsFor("fake-fb-1").value!!.size)
    }
}
