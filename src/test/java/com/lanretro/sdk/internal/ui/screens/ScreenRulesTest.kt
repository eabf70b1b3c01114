/*
 * Covers the rules under the board, the details screen and the editor. First it tests the pure
 * ones: per-field input validation and the update and setSendingComment transitions of the screen
 * states. Then it drives FeedbacksViewModel and FeedbackDetailsViewModel against a freshly reset
 * Fedo runtime, whose requests reach the server behind TestStub. Results arrive asynchronously, so
 * each check waits with eventually. The view-model flows are collected on an Unconfined scope that
 * the test cancels when it ends.
 */
package com.lanretro.sdk.internal.ui.screens

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lanretro.sdk.Fedo
import com.lanretro.sdk.R
import com.lanretro.sdk.TestStub
import com.lanretro.sdk.TestStub.eventually
import com.lanretro.sdk.internal.core.models.FeedbackComment
import com.lanretro.sdk.internal.core.models.FeedbackCommentAuthor
import com.lanretro.sdk.internal.ui.screens.feedbackDetails.FeedbackDetailsState
import com.lanretro.sdk.internal.ui.screens.feedbackDetails.FeedbackDetailsViewModel
import com.lanretro.sdk.internal.ui.screens.feedbackEditor.FeedbackValidationResult
import com.lanretro.sdk.internal.ui.screens.feedbackEditor.validateFeedbackInput
import com.lanretro.sdk.internal.ui.screens.feedbacks.FeedbacksState
import com.lanretro.sdk.internal.ui.screens.feedbacks.FeedbacksViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that the board, the details and the editor rest on. */
@RunWith(RobolectricTestRunner::class)
class ScreenRulesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Resets Fedo, initializes it with the test key and waits until the session holds a non-blank
     * token. View models built on the returned runtime then have a token for their first request.
     */
    private fun runtime() = TestStub.resetFedo().let {
        Fedo.initialize(context, TestStub.API_KEY)
        Fedo.runtime!!.also { runtime -> eventually { runtime.sessionManager.apiToken.isNotBlank() } }
    }

    @Test
    fun feedbackInputIsValidatedPerField() {
        // A title that is blank after trimming is required. The description error stays null when
        // the description is acceptable.
        assertEquals(FeedbackValidationResult.Invalid("Title is required", null), validateFeedbackInput("  ", ""))
        // Both fields are checked in one pass, so each field over its limit reports its own
        // message.
        assertEquals(
            FeedbackValidationResult.Invalid("Title must be 200 characters or less", "Description must be 5000 characters or less"),
            validateFeedbackInput("t".repeat(201), "d".repeat(5001)),
        )
        // A 200-character title padded by one space on each side still passes, so the length is
        // measured without the surrounding spaces.
        assertEquals(FeedbackValidationResult.Valid, validateFeedbackInput(" ${"t".repeat(200)} ", ""))
    }

    @Test
    fun statesMoveToSuccessKeepingWhatTheyHold() {
        val comment = FeedbackComment("c", "b", false, FeedbackCommentAuthor("A", "A", "#000000", false), "")
        // update on Loading gives Success. On a Success it keeps the refreshing flag already set.
        assertEquals(FeedbacksState.Success(emptyList()), FeedbacksState.Loading.update(emptyList()))
        assertEquals(FeedbacksState.Success(emptyList(), refreshing = true),
            FeedbacksState.Success(listOf(), refreshing = true).update(emptyList()))
        // An Error state also moves to Success with the comments it is given.
        assertEquals(FeedbackDetailsState.Success(listOf(comment)), FeedbackDetailsState.Error("x").update(listOf(comment)))
        // update(true) on details sets refreshing while keeping the comments and the
        // sendingComment flag.
        assertEquals(FeedbackDetailsState.Success(listOf(comment), refreshing = true, sendingComment = true),
            FeedbackDetailsState.Success(listOf(comment), sendingComment = true).update(true))
        // setSendingComment from Loading gives a Success whose comment list is still empty.
        assertEquals(FeedbackDetailsState.Success(sendingComment = true), FeedbackDetailsState.Loading.setSendingComment(true))
    }

    @Test
    fun aVoteKeepsTheBoardOrderUntilTheNextFetch() {
        val runtime = runtime()
        val older = TestStub.server.addFeedback("Ann", "Older", "", "planned", votes = 1)
        val newer = TestStub.server.addFeedback("Bob", "Newer", "", "planned", votes = 1)
        val viewModel = FeedbacksViewModel(runtime)
        fun order() = (viewModel.feedbacksState.value as? FeedbacksState.Success)
            ?.feedbacks?.map { it.id }?.filter { it == older || it == newer }
        // Both feedbacks have one vote and the same status, so the newer one comes first.
        eventually { order() == listOf(newer, older) }

        // The vote brings older to 2 votes, which would put it first in a fresh sort. The next
        // assertions expect the shown order to stay as it was.
        viewModel.toggleVote(older)
        eventually { (viewModel.feedbacksState.value as FeedbacksState.Success).feedbacks.first { it.id == older }.votesCount == 2 }
        assertEquals(listOf(newer, older), order())

        // The test waits until the server has recorded the vote before refreshing, so that the
        // fetch returns the new count.
        eventually { TestStub.server.feedbacks().first { it.id == older }.voters.size == 1 }
        viewModel.refreshFetchFeedbacks()
        // Only the fetch re-sorts the list: with 2 votes against 1, older now leads.
        eventually { order() == listOf(older, newer) }
        assertEquals(false, (viewModel.feedbacksState.value as FeedbacksState.Success).refreshing)
    }

    @Test
    fun submitCommentSendsTrimmedTextWithinItsLimit() {
        val runtime = runtime()
        val id = TestStub.server.addFeedback("Ann", "Commented", "")
        val viewModel = FeedbackDetailsViewModel(id, runtime)
        val errors = mutableListOf<String>()
        var submitted = 0
        // With Unconfined, each collector starts running inside launch. Emissions are recorded
        // before the calls below return.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        scope.launch { viewModel.commentError.collect { errors += it } }
        scope.launch { viewModel.commentSubmitted.collect { submitted++ } }
        eventually { viewModel.feedbackDetailsState.value is FeedbackDetailsState.Success }

        // A blank comment raises no commentError, since only the length message is expected below.
        viewModel.submitComment("   ")
        // 2001 characters is one over the 2000-character comment limit.
        viewModel.submitComment("x".repeat(2001))
        assertEquals(listOf("Comment must be 2000 characters or less"), errors)

        viewModel.submitComment("  Nice idea  ")
        eventually { submitted == 1 }
        // The server stores the text trimmed, not as typed.
        assertEquals(listOf("Nice idea"), TestStub.server.feedbacks().first { it.id == id }.comments.map { it.body })
        // The new comment also appears in the view model's own state after submission.
        assertTrue((viewModel.feedbackDetailsState.value as FeedbackDetailsState.Success).comments.any { it.body == "Nice idea" })
        scope.cancel()
    }

    @Test
    fun detailsLeaveWhenARefreshNoLongerFindsTheFeedback() {
        val runtime = runtime()
        // dataOrNull!! fails the test at once if the creation failed. The fetch runs before the
        // view model is built.
        val id = runBlocking { runtime.core.createFeedback("Soon gone", "").also { runtime.core.fetchFeedbacks() } }.dataOrNull!!.id
        val viewModel = FeedbackDetailsViewModel(id, runtime)
        var left = 0
        val scope = CoroutineScope(Dispatchers.Unconfined)
        scope.launch { viewModel.navigateBack.collect { left++ } }
        // A refresh that still finds the feedback must not navigate back.
        viewModel.refresh()
        eventually { (viewModel.feedbackDetailsState.value as? FeedbackDetailsState.Success)?.refreshing == false }
        assertEquals(0, left)

        // Deleted elsewhere, as from another device of the same user.
        val url = URL(context.getString(R.string.baseApiUrl) + "feedbacks/$id")
        (url.openConnection() as HttpURLConnection).run {
            requestMethod = "DELETE"
            // The runtime's own token makes the server treat the delete as coming from the author.
            setRequestProperty("Authorization", "Bearer ${runtime.sessionManager.apiToken}")
            // A 200 confirms the feedback is gone before the next refresh.
            assertEquals(200, responseCode)
        }
        viewModel.refresh()
        // The refresh that no longer finds the feedback emits navigateBack exactly once.
        eventually { left == 1 }
        scope.cancel()
    }
}
