/*
 * Runs FedoFeedbackScreen end to end in a ComponentActivity against the server behind TestStub. It
 * covers the board with status tabs, empty states and pull-to-refresh, voting, and details with
 * comments posted, copied, edited and deleted. It also covers creating, editing and deleting one's
 * own feedback, refused requests, the uninitialized screen, slots and style, back navigation and
 * the watermark link. start() initializes Fedo, keeps its runtime for direct core calls, waits for
 * an API token unless told not to, and sets the screen with an onDismiss that counts into
 * dismissed. Server state is seeded and read through stub, and every title carries a per-instance
 * nanoTime tag.
 */
package com.lanretro.sdk.ui

import android.content.ClipboardManager
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.lanretro.sdk.Fedo
import com.lanretro.sdk.TestStub
import com.lanretro.sdk.TestStub.eventually
import com.lanretro.sdk.TestStub.waitFor
import com.lanretro.sdk.internal.FedoRuntime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The board, run as a host app runs it: Fedo.initialize, then FedoFeedbackScreen in an Activity. */
@RunWith(RobolectricTestRunner::class)
class FedoFeedbackScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val stub get() = TestStub.server
    private val tag = System.nanoTime().toString()
    private var dismissed = 0
    /**
     * Set only by start(), so a test that reads it must call start first.
     */
    private lateinit var runtime: FedoRuntime

    @Before
    fun setUp() = TestStub.resetFedo()

    /**
     * The slots and style overload is used only when both are given, otherwise the default one.
     */
    private fun start(
        slots: FedoFeedbackScreenSlots? = null,
        style: FedoFeedbackScreenStyle? = null,
        waitForToken: Boolean = true,
    ) {
        Fedo.initialize(compose.activity, TestStub.API_KEY)
        runtime = Fedo.runtime!!
        if (waitForToken) eventually { runtime.sessionManager.apiToken.isNotBlank() }
        compose.setContent {
            MaterialTheme {
                if (slots == null || style == null) FedoFeedbackScreen(onDismiss = { dismissed++ })
                else FedoFeedbackScreen(slots = slots, style = style, onDismiss = { dismissed++ })
            }
        }
    }

    /**
     * Posts a feedback titled "Mine" plus the tag through the editor, then waits until the board
     * lists it. The board must be showing when this is called.
     */
    private fun postOwn() {
        compose.onNodeWithContentDescription("Add Feedback").performClick()
        compose.waitFor("New feedback")
        compose.onNode(hasSetTextAction() and hasText("Title *")).performTextInput("Mine $tag")
        compose.onNodeWithText("Post").performClick()
        compose.waitFor("Mine $tag")
    }

    @Test
    fun theBoardListsFeedbackByStatusWithTabsEmptyStatesAndPullToRefresh() {
        stub.addFeedback("Ann Bell", "Review $tag", "Body of review", "in_review", votes = 3)
        stub.addFeedback("Bo Chan", "Progress $tag", "", "in_progress")
        stub.addFeedback("Cy Dee", "Done $tag", "", "done", votes = 9)
        start()
        compose.waitFor("Review $tag")
        compose.onNodeWithText("Body of review").assertExists()
        // in_progress is shown above in_review despite having fewer votes, because status order
        // comes first.
        val progressTop = compose.onNodeWithText("Progress $tag").fetchSemanticsNode().boundsInRoot.top
        assertTrue(progressTop < compose.onNodeWithText("Review $tag").fetchSemanticsNode().boundsInRoot.top)
        // One board item: title, author, status label, comments count and date.
        compose.onNode(
            hasText("Review $tag") and hasText("Ann Bell") and hasText("In review") and hasText("0 comments") and
                hasText("Just now"),
        ).assertExists()
        // The vote control is nested inside the item and shows its seeded count of 3.
        compose.onNode(hasContentDescription("Vote") and hasText("3") and hasAnyAncestor(hasText("Review $tag"))).assertExists()

        // The tabs may lie outside the visible area, so each one is scrolled to before it is
        // clicked.
        compose.onNodeWithText("Done").performScrollTo().performClick()
        compose.waitFor("Done $tag")
        // Either way of hiding counts: the Review item may be removed from the tree or just not
        // displayed.
        compose.waitUntil(15_000) {
            compose.onAllNodesWithText("Review $tag").fetchSemanticsNodes().isEmpty() ||
                runCatching { compose.onNodeWithText("Review $tag").assertIsNotDisplayed() }.isSuccess
        }
        compose.onNodeWithText("Closed").performScrollTo().performClick()
        // The empty state for the tab labelled "Closed" names the status "Declined".
        compose.waitFor("No feedback in \"Declined\"")
        // The empty state's button opens the same editor as Add Feedback.
        compose.onNodeWithText("Suggest feedback").performClick()
        compose.waitFor("New feedback")
        compose.onNodeWithContentDescription("Close").performClick()

        compose.waitFor("All")
        compose.onNodeWithText("All").performScrollTo().performClick()
        // This feedback is added on the server after the board has loaded, so only the
        // pull-to-refresh swipe below can bring it in.
        stub.addFeedback("Di Eve", "Fresh $tag", "", "in_progress")
        compose.onNodeWithText("Progress $tag").performTouchInput { swipeDown(startY = top, endY = top + 600f) }
        compose.waitFor("Fresh $tag")
    }

    @Test
    fun aFailedLoadShowsRetryWhichLoadsTheBoard() {
        stub.apiKeys.remove(TestStub.API_KEY)
        try {
            start(waitForToken = false)
            compose.waitFor("Retry")
        } finally {
            stub.apiKeys.add(TestStub.API_KEY)
        }
        compose.onNodeWithText("Retry").performClick()
        // The Add Feedback button showing means the board has loaded.
        compose.waitFor(hasContentDescription("Add Feedback"))
    }

    @Test
    fun aVoteCountsAtOnceAndReachesTheServer() {
        val id = stub.addFeedback("Ann", "Vote $tag", "", "planned", votes = 3)
        start()
        compose.waitFor("Vote $tag")
        val control = hasContentDescription("Vote") and hasAnyAncestor(hasText("Vote $tag"))
        compose.onNode(control).performClick()
        // The count rises to 4 in the UI without waiting for the server.
        compose.onNode(control and hasText("4")).assertExists()
        // The three seeded votes have no voters, so a single voter means this vote arrived.
        eventually { stub.feedbacks().first { it.id == id }.voters.size == 1 }
    }

    @Test
    fun detailsShowTheFeedbackAndItsCommentsCanBePostedCopiedEditedAndDeleted() {
        val id = stub.addFeedback("Ann", "Details $tag", "The whole body", "planned")
        start()
        compose.waitFor("Details $tag")
        compose.onNodeWithText("Details $tag").performClick()
        compose.waitFor("No comments yet")
        compose.onNodeWithText("The whole body").assertExists()
        // The comment bar is the only editable field on the details screen.
        val bar = compose.onNode(hasSetTextAction())
        val send = compose.onNode(hasContentDescription("Send comment"), useUnmergedTree = true)
        bar.performTextInput("x".repeat(2001))
        send.performClick()
        // 2001 characters is one over the comment limit, so the send is refused with a message.
        compose.waitFor("Comment must be 2000 characters or less")
        bar.performTextReplacement("Great idea $tag")
        send.performClick()
        // The posted comment must show as plain text, not only in the editable bar.
        compose.waitFor(hasText("Great idea $tag") and hasSetTextAction().not())
        // After sending, the bar is cleared back to its "Add a comment" placeholder.
        compose.waitFor(hasText("Add a comment"))
        assertEquals(listOf("Great idea $tag"), stub.feedbacks().first { it.id == id }.comments.map { it.body })

        // There is only one comment, so "More" matches a single node.
        compose.onNodeWithContentDescription("More").performClick()
        compose.waitFor("Copy Content")
        compose.onNodeWithText("Copy Content").performSemanticsAction(SemanticsActions.OnClick)
        val clipboard = compose.activity.getSystemService(ClipboardManager::class.java)
        assertEquals("Great idea $tag", clipboard!!.primaryClip!!.getItemAt(0).text.toString())

        compose.onNodeWithContentDescription("More").performClick()
        compose.waitFor("Edit")
        compose.onNodeWithText("Edit").performSemanticsAction(SemanticsActions.OnClick)
        // Choosing Edit puts the bar into an editing mode labelled "Editing comment", and sending
        // then replaces the body.
        compose.waitFor("Editing comment")
        bar.performTextReplacement("Edited $tag")
        send.performClick()
        compose.waitFor("Edited $tag")
        // single() checks that the edit replaced the comment instead of adding a second one.
        eventually { stub.feedbacks().first { it.id == id }.comments.single().body == "Edited $tag" }

        compose.onNodeWithContentDescription("More").performClick()
        compose.waitFor("Delete")
        compose.onNodeWithText("Delete").performSemanticsAction(SemanticsActions.OnClick)
        // Deleting the only comment brings the empty state back.
        compose.waitFor("No comments yet")
        eventually { stub.feedbacks().first { it.id == id }.comments.isEmpty() }
    }

    @Test
    fun newFeedbackIsCheckedPostedAndShownAndClosingWithTextAsksFirst() {
        start()
        compose.waitFor(hasContentDescription("Add Feedback"))
        compose.onNodeWithContentDescription("Add Feedback").performClick()
        compose.waitFor("New feedback")
        val title = hasSetTextAction() and hasText("Title *")
        compose.onNode(title).performTextInput("t".repeat(201))
        compose.onNodeWithText("Post").performClick()
        compose.waitFor("Title must be 200 characters or less")

        compose.onNodeWithContentDescription("Close").performClick()
        // Keep editing leaves the over-long title in place, and it is then replaced.
        compose.onNodeWithText("Keep editing").performClick()
        compose.onNode(title).performTextReplacement("Idea $tag")
        compose.onNode(hasSetTextAction() and hasText("Details (optional)")).performTextInput("Some details")
        compose.onNodeWithText("Post").performClick()
        compose.waitFor("Idea $tag")
        // One's own feedback shows "You" as its author.
        compose.onNode(hasText("You") and hasText("Idea $tag")).assertExists()
        assertEquals("Some details", stub.feedbacks().first { it.title == "Idea $tag" }.body)

        compose.onNodeWithContentDescription("Add Feedback").performClick()
        compose.waitFor("New feedback")
        compose.onNode(title).performTextInput("Unsent")
        compose.onNodeWithContentDescription("Close").performClick()
        // Discard closes the editor without posting, and the board is shown again.
        compose.onNodeWithText("Discard").performClick()
        compose.waitFor(hasContentDescription("Add Feedback"))
        assertTrue(stub.feedbacks().none { it.title == "Unsent" })
    }

    @Test
    fun ownFeedbackIsEditedAndDeletedFromItsDetails() {
        start()
        compose.waitFor(hasContentDescription("Add Feedback"))
        postOwn()
        compose.onNodeWithText("Mine $tag").performClick()
        compose.waitFor(hasContentDescription("Edit feedback"))
        compose.onNodeWithContentDescription("Edit feedback").performClick()
        compose.waitFor("Edit Feedback")
        // The editor opens with the current title filled in.
        compose.onNode(hasSetTextAction() and hasText("Mine $tag")).performTextReplacement("Renamed $tag")
        compose.onNodeWithText("Update").performClick()
        // After Update, the screen returns to details, which the Delete feedback button marks.
        compose.waitFor(hasContentDescription("Delete feedback"))
        compose.waitFor("Renamed $tag")
        // The id is read before deletion so that its removal can be checked afterwards.
        val id = stub.feedbacks().first { it.title == "Renamed $tag" }.id

        compose.onNodeWithContentDescription("Delete feedback").performClick()
        // The first click only opens a confirmation, and this Delete confirms it.
        compose.onNodeWithText("Delete").performClick()
        compose.waitFor(hasContentDescription("Add Feedback"))
        eventually { stub.feedbacks().none { it.id == id } }
        // present = false waits until the title is gone from the board.
        compose.waitFor(hasText("Renamed $tag"), present = false)
    }

    @Test
    fun aDeleteTheServerRefusesShowsItsError() {
        start()
        // Created through the runtime's core rather than the UI. The test expects the board to
        // show it anyway.
        runBlocking { runtime.core.createFeedback("Kept $tag", "") }
        compose.waitFor("Kept $tag")
        compose.onNodeWithText("Kept $tag").performClick()
        compose.waitFor(hasContentDescription("Delete feedback"))
        // A stale token that can't be refreshed: the server refuses the delete.
        stub.authenticate(stub.feedbacks().single().authorExternalId)
        stub.apiKeys.remove(TestStub.API_KEY)
        try {
            compose.onNodeWithContentDescription("Delete feedback").performClick()
            compose.onNodeWithText("Delete").performClick()
            compose.waitFor("Failed to delete feedback. Please try again later.")
        } finally {
            stub.apiKeys.add(TestStub.API_KEY)
        }
        // The refused delete leaves the feedback on the server.
        assertEquals(listOf("Kept $tag"), stub.feedbacks().map { it.title })
    }

    @Test
    fun beforeInitializeTheScreenSaysSoAndBackDismisses() {
        // Fedo is never initialized here, because setUp reset it and start() is not called.
        compose.setContent { MaterialTheme { FedoFeedbackScreen(onDismiss = { dismissed++ }) } }
        compose.onNodeWithText("Fedo not initialized").assertExists()
        compose.onNodeWithContentDescription("back").performClick()
        compose.waitForIdle()
        assertEquals(1, dismissed)
    }

    @Test
    fun slotsAndStyleReachTheScreens() {
        val green = Color(0xFF00C853)
        // Both a slot and a style are given, so the overload that takes them is used.
        start(FedoFeedbackScreenSlots(backButtonIcon = { Text("Leave board") }), FedoFeedbackScreenStyle(containerColor = green))
        compose.waitFor("Leave board")
        val image = compose.onAllNodes(isRoot())[0].captureToImage().toPixelMap()
        // The pixel 5 px above the bottom centre is expected to be exactly the container colour.
        assertEquals(green.toArgb(), image[image.width / 2, image.height - 5].toArgb())
        compose.onNodeWithText("Leave board").performClick()
        compose.waitForIdle()
        assertEquals(1, dismissed)
    }

    @Test
    fun backPopsToTheBoardAndAtTheBoardDismisses() {
        stub.addFeedback("Ann", "Back $tag", "", "planned")
        start()
        compose.waitFor("Back $tag")
        compose.onNodeWithText("Back $tag").performClick()
        compose.waitFor("No comments yet")
        // The in-screen back button pops to the board without dismissing.
        compose.onNodeWithContentDescription("back").performClick()
        compose.waitFor(hasContentDescription("Add Feedback"))
        assertEquals(0, dismissed)
        // The system back at the board calls onDismiss. The dispatcher is invoked on the UI
        // thread.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        assertEquals(1, dismissed)
    }

    @Test
    fun theWatermarkOpensTheVendorSite() {
        stub.addFeedback("Ann", "Mark $tag", "", "planned")
        start()
        compose.waitFor("Mark $tag")
        compose.onNodeWithText("Mark $tag").performClick()
        compose.waitFor("No comments yet")
        compose.onNodeWithText("Powered by Northwind").performClick()
        // Robolectric records started activities instead of launching them, so the intent can be
        // read back.
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://northwind.example/", intent.action to intent.dataString)
    }
}
