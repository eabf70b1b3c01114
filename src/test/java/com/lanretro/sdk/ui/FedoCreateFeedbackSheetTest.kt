/*
 * Drives FedoCreateFeedbackSheet the way a host app uses it, through Compose UI tests. The tests
 * cover posting with validation and the thank-you delay, discarding a draft, the not-authenticated
 * and not-initialized states, and a refused post. Each test begins from TestStub.resetFedo().
 * start() then initializes Fedo with the activity, waits for a token unless told not to, and sets
 * the sheet with an onDismiss that counts calls into dismissed. Titles carry a per-instance
 * nanoTime tag, so text matchers find only this test's feedback.
 */
package com.lanretro.sdk.ui

import androidx.activity.ComponentActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.lanretro.sdk.Fedo
import com.lanretro.sdk.TestStub
import com.lanretro.sdk.TestStub.eventually
import com.lanretro.sdk.TestStub.waitFor
import com.lanretro.sdk.internal.CREDENTIALS_STORE_FILE_NAME
import com.lanretro.sdk.internal.SecureStorage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The quick feedback sheet, run as a host app runs it: Fedo.initialize, then FedoCreateFeedbackSheet. */
@RunWith(RobolectricTestRunner::class)
class FedoCreateFeedbackSheetTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val stub get() = TestStub.server
    private val tag = System.nanoTime().toString()
    private var dismissed = 0
    /**
     * Selects the editable field by its label. hasSetTextAction excludes other nodes that show the
     * same words.
     */
    private val title = hasSetTextAction() and hasText("Title *")

    @Before
    fun setUp() = TestStub.resetFedo()

    /**
     * Pass false when the test has already called Fedo.initialize itself, or wants the sheet to
     * find Fedo uninitialized.
     */
    private fun start(initialize: Boolean = true) {
        if (initialize) {
            Fedo.initialize(compose.activity, TestStub.API_KEY)
            eventually { Fedo.runtime!!.sessionManager.apiToken.isNotBlank() }
        }
        compose.setContent { MaterialTheme { FedoCreateFeedbackSheet(onDismiss = { dismissed++ }) } }
    }

    @Test
    fun aPostedFeedbackIsThankedForThenTheSheetCloses() {
        start()
        compose.waitFor(title)
        // The title field has focus as soon as the sheet shows the form.
        compose.onNode(title).assertIsFocused()
        compose.onNode(title).performTextInput("t".repeat(201))
        compose.onNodeWithText("Post").performClick()
        // The over-long title is rejected in the sheet with a message, and nothing is posted.
        compose.waitFor("Title must be 200 characters or less")

        compose.onNode(title).performTextReplacement("Sheet idea $tag")
        compose.onNode(hasSetTextAction() and hasText("Details (optional)")).performTextInput("From the sheet")
        compose.onNodeWithText("Post").performClick()
        // Allows up to 15 s for the post to reach the server and the thank-you view to appear.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Thanks for your feedback!")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(0, dismissed)
        // The thank-you view stays up for 2.2 s, then the sheet closes.
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeBy(2_300)
        assertEquals(1, dismissed)
        // single() also shows that the rejected 201-character attempt posted nothing.
        assertEquals("From the sheet", stub.feedbacks().single().body)
    }

    @Test
    fun dismissingWithTextAsksToDiscardAndKeepEditingKeepsIt() {
        start()
        compose.waitFor(title)
        compose.onNode(title).performTextInput("Draft $tag")
        // Closing while the title has text asks before discarding, instead of calling onDismiss.
        compose.onNodeWithContentDescription("Close").performClick()
        compose.waitFor("Keep editing")
        compose.onNodeWithText("Keep editing").performClick()
        compose.onNode(title and hasText("Draft $tag")).assertExists()
        assertEquals(0, dismissed)

        compose.onNodeWithContentDescription("Close").performClick()
        compose.waitFor("Discard")
        compose.onNodeWithText("Discard").performClick()
        compose.waitForIdle()
        assertEquals(1, dismissed)
        // Discarding closes the sheet without posting the draft.
        assertTrue(stub.feedbacks().isEmpty())
    }

    @Test
    fun whileNotAuthenticatedTheSheetOffersRetry() {
        // Without the key, authentication fails and the sheet shows its error. The finally block
        // restores the key even if the wait fails, so later tests see it again.
        stub.apiKeys.remove(TestStub.API_KEY)
        try {
            // Initialize is called here, without the token wait, because that wait could not
            // finish while the key is missing.
            Fedo.initialize(compose.activity, TestStub.API_KEY)
            start(initialize = false)
            compose.waitFor("Something went wrong")
        } finally {
            stub.apiKeys.add(TestStub.API_KEY)
        }
        // With the key back, Retry authenticates and brings up the form.
        compose.onNodeWithText("Retry").performClick()
        compose.waitFor(title)
        // The title is focused once the form appears, not only when the sheet opens with it.
        compose.onNode(title).assertIsFocused()
    }

    @Test
    fun aFailedPostShowsItsMessage() {
        start()
        compose.waitFor(title)
        compose.onNode(title).performTextInput("Refused $tag")
        // A stale token that can't be refreshed: the server refuses the post.
        stub.authenticate(runBlocking { SecureStorage(CREDENTIALS_STORE_FILE_NAME, compose.activity).getUserId()!! })
        stub.apiKeys.remove(TestStub.API_KEY)
        try {
            compose.onNodeWithText("Post").performClick()
            compose.waitFor("Failed to post feedback. Please try again later.")
        } finally {
            stub.apiKeys.add(TestStub.API_KEY)
        }
    }

    @Test
    fun beforeInitializeTheSheetSaysSoAndItsDismissCallsOnDismiss() {
        start(initialize = false)
        compose.waitFor("Fedo not initialized")
        // The not-initialized view has its own "Close sheet" control, separate from the form's
        // "Close".
        compose.onNodeWithContentDescription("Close sheet").performSemanticsAction(SemanticsActions.OnClick)
        // Waits for the callback rather than asserting at once.
        compose.waitUntil(5_000) { dismissed == 1 }
    }
}
