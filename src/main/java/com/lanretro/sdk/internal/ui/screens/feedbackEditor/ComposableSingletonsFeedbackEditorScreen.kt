/*
 * Defines five composable lambdas as fields of one singleton object. Three render
 * FeedbackEditorScreen with fixed inputs, pairing a null or filled-in Feedback with the Idle or
 * Posting state, no-op back and post callbacks, and new empty flows. The other two draw single
 * pieces: an info footer under a divider, and a close icon.
 */
package com.lanretro.sdk.internal.ui.screens.feedbackEditor

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource

import com.lanretro.sdk.R
import com.lanretro.sdk.internal.core.models.Feedback
import com.lanretro.sdk.internal.core.models.FeedbackAuthor
import com.lanretro.sdk.internal.core.models.FeedbackStatus
import com.lanretro.sdk.internal.ui.screens.feedbackEditor.components.FeedbackInfoFooter

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

@Suppress("unused")
object ComposableSingletonsFeedbackEditorScreen {

    /**
     * Shows the screen with no Feedback in the Idle state.
     */
    internal val newFeedbackIdlePreview: @Composable () -> Unit =
        @Composable {
            val feedback: Feedback? = null
            val feedbackEditorState: FeedbackEditorState = FeedbackEditorState.Idle
            // remember keeps one no-op lambda across recompositions, so the screen gets the same
            // callback instance each time rather than a new one.
            val onBackClick = remember {
                {}
            }
            val onPostFeedbackClicked = remember {
                { _: String, _: String -> }
            }
            // Arguments are positional, so their order must match FeedbackEditorScreen's
            // parameters. The two flows are not remembered, so each recomposition builds new ones.
            FeedbackEditorScreen(
                feedback,
                feedbackEditorState,
                onBackClick,
                onPostFeedbackClicked,
                MutableSharedFlow(),
                MutableStateFlow(null)
            )
        }

    /**
     * The divider uses the theme's outlineVariant colour and sits above the footer, separating it
     * from the content above.
     */
    internal val infoFooterBar: @Composable () -> Unit =
        @Composable {
            Column {
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                FeedbackInfoFooter()
            }
        }

    /**
     * The icon's accessibility label is the literal "Close", not a string resource.
     */
    internal val closeIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.close),
                contentDescription = "Close"
            )
        }

    internal val editFeedbackPostingPreview: @Composable () -> Unit =
        @Composable {
            // Passes a filled-in Feedback with status in_review, so the Posting state is shown
            // over existing content; constructor arguments are positional.
            val feedback: Feedback? = Feedback(
                "",
                "Test title",
                "This is nice body",
                true,
                true,
                1,
                0,
                FeedbackAuthor("Ha", "H", "#123123"),
                FeedbackStatus.in_review,
                ""
            )
            val feedbackEditorState: FeedbackEditorState = FeedbackEditorState.Posting
            val onBackClick = remember {
                {}
            }
            val onPostFeedbackClicked = remember {
                { _: String, _: String -> }
            }
            FeedbackEditorScreen(
                feedback,
                feedbackEditorState,
                onBackClick,
                onPostFeedbackClicked,
                MutableSharedFlow(),
                MutableStateFlow(null)
            )
        }

    /**
     * Same as the Idle case but in the Posting state, still with no Feedback.
     */
    internal val newFeedbackPostingPreview: @Composable () -> Unit =
        @Composable {
            val feedback: Feedback? = null
            val feedbackEditorState: FeedbackEditorState = FeedbackEditorState.Posting
            val onBackClick = remember {
                {}
            }
            val onPostFeedbackClicked = remember {
                { _: String, _: String -> }
            }
            FeedbackEditorScreen(
                feedback,
                feedbackEditorState,
                onBackClick,
                onPostFeedbackClicked,
                MutableSharedFlow(),
                MutableStateFlow(null)
            )
        }
}
