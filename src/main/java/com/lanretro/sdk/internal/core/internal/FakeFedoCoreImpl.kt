/*
 * Stands in for the networked core with an in-memory store: request DTOs are validated first, then
 * every read-check-write on feedbacks and comments goes through FedoStore while one Mutex is held,
 * and the store's StateFlows carry each change to observers. A boolean flag is set by setToken,
 * createUser, updateUser or authenticateUser, and most feedback and comment calls check it with
 * require, which throws IllegalArgumentException instead of returning a failure. fetchFeedbacks
 * must run before the edit calls, because it seeds three feedbacks and their comments; until then
 * those calls read a null list and answer NetworkError.
 */
package com.lanretro.sdk.internal.core.internal

import com.lanretro.sdk.internal.core.ApiResult
import com.lanretro.sdk.internal.core.FedoCore
import com.lanretro.sdk.internal.core.internal.dto.AuthenticateUserReq
import com.lanretro.sdk.internal.core.internal.dto.CreateBoardUserRequest
import com.lanretro.sdk.internal.core.internal.dto.CreateFeedbackCommentRequest
import com.lanretro.sdk.internal.core.internal.dto.CreateFeedbackRequest
import com.lanretro.sdk.internal.core.internal.dto.MergeBoardUserReq
import com.lanretro.sdk.internal.core.internal.dto.UpdateBoardUserRequest
import com.lanretro.sdk.internal.core.internal.dto.UpdateFeedbackRequest
import com.lanretro.sdk.internal.core.models.Feedback
import com.lanretro.sdk.internal.core.models.FeedbackAuthor
import com.lanretro.sdk.internal.core.models.FeedbackComment
import com.lanretro.sdk.internal.core.models.FeedbackCommentAuthor
import com.lanretro.sdk.internal.core.models.FeedbackStatus
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Builds every result locally; the failures it returns are ValidationError, NetworkError or
 * HttpError 404 only, while unmet preconditions throw instead.
 */
internal class FakeFedoCoreImpl : FedoCore {

    /**
     * Only ever goes from false to true, since nothing here resets it, so after one sign-in call
     * succeeds every require(tokenSet) passes for the rest of this instance's life.
     */
    private var tokenSet: Boolean = false
    /**
     * Holds all feedbacks and comments; feedbacksFlow and commentsFor hand out its own flows, so
     * each upsert or delete made here reaches collectors directly.
     */
    private val fedoStore = FedoStore()
    /**
     * Keeps lookup and write together, such as finding an index and then upserting, so a
     * concurrent delete cannot slip in between. withLock is not reentrant, and no locked block
     * here calls another locked method.
     */
    private val mutex = Mutex()
    /**
     * One counter numbers both new feedbacks and new comments, so no two created items share a
     * number. It starts past the seeded fake-fb-1..3 and fake-cmt-1..3, so a created item never
     * takes a seeded one's id, and only advances inside the mutex, so concurrent creates never get
     * the same value.
     */
    private var nextId = 4L

    /**
     * The mutating calls below read this value and treat null as not yet loaded, answering
     * NetworkError.
     */
    override val feedbacksFlow: StateFlow<List<Feedback>?> = fedoStore.feedbacks

    /**
     * No lock is taken because only a flow reference is returned; its value can change while the
     * caller collects it.
     */
    override fun commentsFor(feedbackId: String): StateFlow<List<FeedbackComment>?> {
        return fedoStore.getFeedbackComments(feedbackId)
    }

    override fun setToken(token: String) {
            // A blank token throws IllegalArgumentException instead of returning a failure.
            require(token.isNotBlank())
        // the token value itself is not kept by this fake
        tokenSet = true
    }

    override suspend fun createUser(
        id: String,
        anonymous: Boolean,
        displayName: String?,
        email: String?,
        properties: Map<String, String>?,
    ): ApiResult<String> {
        val req = CreateBoardUserRequest(id, anonymous, displayName, email, properties)
        // onFailure is inline, so this return leaves createUser itself; on a validation failure
        // tokenSet stays unchanged and no token is issued.
        req.validate().onFailure {
            return ApiResult.Failure.ValidationError(it.message ?: "request validation error")
        }
        tokenSet = true
        // The token is built from the id, e.g. id "u1" gives Success("fake-token-u1").
        return ApiResult.Success("fake-token-$id")
    }

    override suspend fun updateUser(
        id: String,
        displayName: String?,
        email: String?,
        properties: Map<String, String>?,
    ): ApiResult<Unit> {
        val req = UpdateBoardUserRequest(id, displayName, email, properties)
        req.validate().onFailure {
            return ApiResult.Failure.ValidationError(it.message ?: "request validation error")
        }
        tokenSet = true
        return ApiResult.Success(Unit)
    }

    /**
     * Only validates the source token; it neither sets tokenSet nor touches the store.
     */
    override suspend fun mergeUser(sourceBoardUserToken: String): ApiResult<Unit> {
        val req = MergeBoardUserReq(sourceBoardUserToken)
        req.validate().onFailure {
            return ApiResult.Failure.ValidationError(it.message ?: "request validation error")
        }
        return ApiResult.Success(Unit)
    }

    override suspend fun authenticateUser(id: String): ApiResult<String> {
        val req = AuthenticateUserReq(id)
        req.validate().onFailure {
            return ApiResult.Failure.ValidationError(it.message ?: "request validation error")
        }
        // Uses the same scheme as createUser, so authenticating "u1" returns the same
        // "fake-token-u1" that creating "u1" did.
        tokenSet = true
        return ApiResult.Success("fake-token-$id")
    }

    // ── Feedbacks ─────────────────────────────────────────────────────────────

    override suspend fun fetchFeedbacks(): ApiResult<List<Feedback>> {
        // Each call builds the seed list again and passes it to the store. fake-fb-3 gets no
        // comments here, which matches its commentsCount of 0.
        require(tokenSet)
        val fakeFeedbacks =mutableListOf(
            Feedback(
                id = "fake-fb-1",
                title = "Dark mode support",
                body = "Would love to see a dark mode option in the app.",
                myFeedback = true,
                voted = false,
                votesCount = 5,
                commentsCount = 2,
                author = FeedbackAuthor(name = "Alice", initials = "A", avatarColor = "#123123"),
                status = FeedbackStatus.in_review,
                createdAt = "2026-01-15T10:30:00Z",
            ),
            Feedback(
                id = "fake-fb-2",
                title = "Add search functionality",
                body = "Search would make it much easier to find old feedback.",
                myFeedback = false,
                voted = true,
                votesCount = 3,
                commentsCount = 1,
                author = FeedbackAuthor(name = "Bob has a very very ver long name - will ui break ?", initials = "BB", avatarColor = "#716844"),
                status = FeedbackStatus.planned,
                createdAt = "2026-02-20T14:00:00Z",
            ),
            Feedback(
                id = "fake-fb-3",
                title = "Export to PDF",
                body = "Being able to export reports as PDF would be great.",
                myFeedback = true,
                voted = false,
                votesCount = 2,
                commentsCount = 0,
                author = FeedbackAuthor(name = "Alice", initials = "A", avatarColor = "#123123"),
                status = FeedbackStatus.done,
                createdAt = "2026-03-10T09:15:00Z",
            ),
        )
        // Seeding runs in one lock hold so a concurrent create or edit cannot land between setting
        // the list and setting its comments.
        mutex.withLock {
            fedoStore.setFeedbacks(fakeFeedbacks)
            fedoStore.setComments(
                feedbackId = "fake-fb-1",
                newComments = listOf(
                    FeedbackComment(
                        id = "fake-cmt-1",
                        body = "Great idea! We are looking into this.",
                        myComment = false,
                        author = FeedbackCommentAuthor(
                            name = "Bob has a very very ver long name - will ui break ?",
                            initials = "BB",
                            avatarColor = "#716844",
                            isAdmin = false,
                        ),
                        createdAt = "2026-01-16T08:00:00Z",
                    ),
                    FeedbackComment(
                        id = "fake-cmt-2",
                        body = "I can help design the color palette.",
                        myComment = true,
                        author = FeedbackCommentAuthor(name = "Alice", initials = "A", avatarColor = "#123123", isAdmin = false),
                        createdAt = "2026-01-17T12:30:00Z",
                    ),
                )
            )
            fedoStore.setComments(
                feedbackId = "fake-fb-2",
                newComments = listOf(
                    FeedbackComment(
                    id = "fake-cmt-3",
                    body = "This is already on our roadmap.",
                    myComment = false,
                    author = FeedbackCommentAuthor(name = "Alice", initials = "A", avatarColor = "#123123", isAdmin = false),
                    createdAt = "2026-02-21T10:00:00Z",
                ))
            )
            // toList returns a copy, so the caller's list is separate from the mutable list handed
            // to the store.
            return ApiResult.Success(fakeFeedbacks.toList())
        }
    }

    override suspend fun createFeedback(title: String, body: String): ApiResult<Feedback> {
        require(tokenSet)
        val req = CreateFeedbackRequest(title, body)
        req.validate().onFailure {
            return ApiResult.Failure.ValidationError(it.message ?: "request validation error")
        }
        // Unlike the edit calls, create does not check that the list was loaded, so it can run
        // before fetchFeedbacks.
        mutex.withLock {
            // The counter is shared: on a fresh instance the first create gives "fake-fb-4", and a
            // comment created next gets "fake-cmt-5".
            val id = nextId++
            val fb = Feedback(
                id = "fake-fb-$id",
                title = title,
                body = body,
                myFeedback = true,
                voted = false,
                votesCount = 0,
                commentsCount = 0,
                author = FeedbackAuthor("You", "ME", "#811933"),
                status = FeedbackStatus.in_review,
                createdAt = "2026-06-27T12:00:00Z",
            )
            fedoStore.upsertFeedback(fb)
            return ApiResult.Success(fb)
        }
    }

    override suspend fun updateFeedback(id: String, title: String, body: String): ApiResult<Feedback> {
        require(tokenSet)
        val req = UpdateFeedbackRequest(title, body)
        req.validate().onFailure {
            return ApiResult.Failure.ValidationError(it.message ?: "request validation error")
        }
        mutex.withLock {
            // A null value means fetchFeedbacks has not seeded the store yet; NetworkError with a
            // placeholder exception is returned for that case.
            val currentList = feedbacksFlow.value
                ?: return ApiResult.Failure.NetworkError(Exception("-"))
            // indexOfFirst gives -1 when no id matches, which becomes the 404 below; if an id
            // appears twice, the first match is the one copied.
            val idx = currentList.indexOfFirst { it.id == id }
            return if (idx == -1) {
                ApiResult.Failure.HttpError(404, "feedback not found")
            } else {
                // Only title and body change; vote state and the rest are kept.
                val updated = currentList[idx].copy(title = title, body = body)
                fedoStore.upsertFeedback(updated)
                ApiResult.Success(updated)
            }
        }
    }

    override suspend fun deleteFeedback(id: String): ApiResult<Unit> {
        require(tokenSet)
        // No DTO covers delete, so the blank check is inline; a blank id gets ValidationError
        // before the lock, never a 404.
        if (id.isBlank()) return ApiResult.Failure.ValidationError("invalid feedback id")
        mutex.withLock {
            val currentList = feedbacksFlow.value
                ?: return ApiResult.Failure.NetworkError(Exception("-"))
            // The existence check happens in the same lock hold as the delete, so a missing id
            // yields a 404.
            if (currentList.none { it.id == id } ) {
                return ApiResult.Failure.HttpError(404, "feedback not found")
            }

            fedoStore.deleteFeedback(id)
            return ApiResult.Success(Unit)
        }
    }

     override suspend fun toggleFeedbackVote(feedbackId: String): ApiResult<Unit> {
         // This call checks only for a blank id, not tokenSet, and a blank id throws instead of
         // returning ValidationError.
         require(feedbackId.isNotBlank())
         mutex.withLock {
             val currentList = feedbacksFlow.value
                 ?: return ApiResult.Failure.NetworkError(Exception("-"))
             val idx = currentList.indexOfFirst { it.id == feedbackId }
             return if (idx == -1) {
                 ApiResult.Failure.HttpError(404, "feedback not found")
             } else {
                 // The vote change itself is made by the store; this method only decides between
                 // 404 and success.
                 fedoStore.toggleFeedbackVote(feedbackId)
                 ApiResult.Success(Unit)
             }
         }
     }

    // ── Feedback Comments ─────────────────────────────────────────────────────

    override suspend fun fetchFeedbackComments(feedbackId: String): ApiResult<List<FeedbackComment>> {
        require(tokenSet)
        mutex.withLock {
            // A null comment list becomes an empty success through orEmpty, while the comment
            // update and delete calls treat null as NetworkError.
            return ApiResult.Success(fedoStore.getFeedbackComments(feedbackId).value.orEmpty())
        }
    }

    override suspend fun createFeedbackComment(
        feedbackId: String,
        body: String,
    ): ApiResult<FeedbackComment> {
        require(tokenSet)
        val req = CreateFeedbackCommentRequest(body)
        req.validate().onFailure {
            return ApiResult.Failure.ValidationError(it.message ?: "request validation error")
        }
        mutex.withLock {
            val currentFeedbacks = feedbacksFlow.value
                ?: return ApiResult.Failure.NetworkError(Exception("-"))
            // The parent feedback must be in the loaded list; a comment on an unknown feedback id
            // is refused with 404.
            if (currentFeedbacks.none { it.id == feedbackId }) {
                return ApiResult.Failure.HttpError(404, "feedback not found")
            }

            val id = nextId++
            val cmt = FeedbackComment(
                id = "fake-cmt-$id",
                body = body,
                myComment = true,
                author = FeedbackCommentAuthor("You", "ME", "#811933", false),
                createdAt = "2026-06-27T12:00:00Z",
            )
            // The parent feedback's commentsCount is not changed here.
            fedoStore.upsertComment(feedbackId = feedbackId, comment = cmt)
            return ApiResult.Success(cmt)
        }
    }

    override suspend fun updateFeedbackComment(
        feedbackId: String,
        commentId: String,
        body: String,
    ): ApiResult<FeedbackComment> {
        require(tokenSet)
        // Reuses the create DTO because only the body is validated, so an edit follows the same
        // body rules as a new comment.
        val req = CreateFeedbackCommentRequest(body)
        req.validate().onFailure {
            return ApiResult.Failure.ValidationError(it.message ?: "request validation error")
        }
        mutex.withLock {
            // Only this feedbackId's comment list is searched, so a valid commentId under the
            // wrong feedbackId gives 404, or NetworkError if that list is null.
            val currentComments = fedoStore.getFeedbackComments(feedbackId).value
                ?: return ApiResult.Failure.NetworkError(Exception("-"))
            val idx = currentComments.indexOfFirst { it.id == commentId }
            return if (idx == -1) {
                ApiResult.Failure.HttpError(404, "comment not found")
            } else {
                // Only the body changes; id, author, myComment and createdAt are kept from the
                // stored comment.
                val updated = currentComments[idx].copy(body = body)
                fedoStore.upsertComment(feedbackId, updated)
                ApiResult.Success(updated)
            }
        }
    }

    override suspend fun deleteFeedbackComment(
        feedbackId: String,
        commentId: String,
    ): ApiResult<Unit> {
        require(tokenSet)
        mutex.withLock {
            // A null list for this feedback answers NetworkError before the 404 check runs.
            val currentList = fedoStore.getFeedbackComments(feedbackId).value
                ?: return ApiResult.Failure.NetworkError(Exception("-"))
            if (currentList.none { it.id == commentId}) {
                return ApiResult.Failure.HttpError(404, "comment not found")
            }

            // Deletion is keyed by both ids, after the same lock hold confirmed that commentId
            // exists under feedbackId.
            fedoStore.deleteComment(feedbackId, commentId)
            return ApiResult.Success(Unit)
        }
    }
}
