/*
 * Checks each request DTO's validate() against the exact message of the exception it fails with,
 * or null when it passes. All cases run through check, so a single assertion reports the first
 * mismatch.
 */
package com.lanretro.sdk.internal.core.internal

import com.lanretro.sdk.internal.core.internal.dto.AuthenticateUserReq
import com.lanretro.sdk.internal.core.internal.dto.CreateBoardUserRequest
import com.lanretro.sdk.internal.core.internal.dto.CreateFeedbackCommentRequest
import com.lanretro.sdk.internal.core.internal.dto.CreateFeedbackRequest
import com.lanretro.sdk.internal.core.internal.dto.MergeBoardUserReq
import com.lanretro.sdk.internal.core.internal.dto.UpdateBoardUserRequest
import com.lanretro.sdk.internal.core.internal.dto.UpdateFeedbackRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestValidationTest {
    /**
     * Each pair holds a validate() result and the expected message. A null message expects
     * success, because exceptionOrNull() is null for a successful Result.
     */
    private fun check(vararg cases: Pair<Result<Unit>, String?>) =
        cases.forEach { (result, error) -> assertEquals(error, result.exceptionOrNull()?.message) }

    @Test
    fun boardUserRequestsNeedAnIdAndAValidEmailWhenGiven() = check(
        CreateBoardUserRequest(" ", true, null, null, null).validate() to "external id is empty",
        CreateBoardUserRequest("id", false, "Ann", "ann@example.com", null).validate() to null,
        CreateBoardUserRequest("id", false, null, "ann@", null).validate() to "invalid email",
        UpdateBoardUserRequest("id", null, "", null).validate() to null,
        UpdateBoardUserRequest("id", null, "ann.example.com", null).validate() to "invalid email",
        AuthenticateUserReq("").validate() to "external id is empty",
        MergeBoardUserReq(" ").validate() to "`sourceBoardUserId` should not be blank",
    )

    @Test
    fun feedbackAndCommentRequestsKeepTheirLimits() = check(
        CreateFeedbackRequest(" ", "").validate() to "invalid title",
        CreateFeedbackRequest("x".repeat(201), "").validate() to "invalid title",
        CreateFeedbackRequest("x".repeat(200), "y".repeat(5_000)).validate() to null,
        UpdateFeedbackRequest("t", "y".repeat(5_001)).validate() to "invalid body",
        CreateFeedbackCommentRequest("y".repeat(5_001)).validate() to "invalid body",
        CreateFeedbackCommentRequest("").validate() to null,
    )
}
