/*
 * Shows feedback items split into status tabs that stay in sync with a horizontal pager, all
 * inside a pull-to-refresh container. A fixed list pairs each tab label with a filter, and a
 * page's index is also its tab's index. Tapping a tab animates the pager to that page, and the tab
 * row highlights whichever page the pager currently shows. Each page filters the full feedback
 * list and shows either an empty state or the filtered list.
 */
package com.lanretro.sdk.internal.ui.screens.feedbacks.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanretro.sdk.internal.core.models.Feedback
import com.lanretro.sdk.internal.core.models.FeedbackStatus
import com.lanretro.sdk.ui.LocalFeedbackScreenStyle
import kotlinx.coroutines.launch

/**
 * Order matters: an entry's position is both its tab index and its pager page, so adding or moving
 * an entry changes both together.
 */
private val tabs: List<Pair<String, FeedbackFilter>> = listOf(
  "All"         to FeedbackFilter.All,
  "In review"   to FeedbackFilter.ByStatus(FeedbackStatus.in_review),
  "Planned"     to FeedbackFilter.ByStatus(FeedbackStatus.planned),
  "In progress" to FeedbackFilter.ByStatus(FeedbackStatus.in_progress),
  "Done"        to FeedbackFilter.ByStatus(FeedbackStatus.done),
  "Closed"      to FeedbackFilter.ByStatus(FeedbackStatus.closed),
)

/**
 * All returns the input list unchanged; ByStatus keeps only items whose status equals the filter's
 * status, so the "Planned" tab keeps only planned items, and an empty input gives an empty result.
 */
private fun applyFilter(feedbacks: List<Feedback>, filter: FeedbackFilter): List<Feedback> =
  when (filter) {
    is FeedbackFilter.All         -> feedbacks
    is FeedbackFilter.ByStatus    -> feedbacks.filter { it.status == filter.status }
  }

@Composable
private fun FeedbackTabRow(
  selectedIndex:   Int,
  onTabSelected:   (Int) -> Unit,
  modifier:        Modifier = Modifier,
) {
  val tabRowContainerColor = LocalFeedbackScreenStyle.current.containerColor
  // The empty divider lambda removes the line under the tabs, and selection comes only from
  // selectedIndex, which the caller owns.
  PrimaryScrollableTabRow(
    selectedTabIndex       = selectedIndex,
    modifier               = modifier,
    containerColor         = tabRowContainerColor,
    edgePadding            = 8.dp,
    divider                = {},
    tabs = {
      tabs.forEachIndexed { index, (label, _) ->
        val selected = index == selectedIndex
        // A click only reports its index; the highlight moves when the caller passes back a new
        // selectedIndex.
        Tab(
          selected = selected,
          onClick  = { onTabSelected(index) },
          text     = {
            Text(
              text       = label,
              fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
              maxLines   = 1,
              style      = MaterialTheme.typography.bodyMedium,
            )
          },
          unselectedContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        )
      }
    }
  )
}

/**
 * Feedback list screen.
 */
@Composable
internal fun FeedbackTabsScreen(
  isRefreshing:    Boolean,
  allFeedback:     List<Feedback>,
  onFeedbackClicked: (Feedback) -> Unit,
  refresh:         () -> Unit,
  onVote:          (String) -> Unit,
  onSuggest:       () -> Unit,
  modifier:        Modifier = Modifier,
) {
  // pageCount reads tabs.size, so pages and tabs always match one to one.
  val pagerState = rememberPagerState(pageCount = { tabs.size })
  // animateScrollToPage is a suspend function and the tab click handler is not, so the scroll is
  // launched in this scope.
  val scope      = rememberCoroutineScope()

  PullToRefreshBox(
    isRefreshing = isRefreshing,
    onRefresh    = refresh,
    modifier     = modifier,
            content = {
              Column(modifier = Modifier.fillMaxSize()) {
                // Because selectedIndex follows currentPage, swiping the pager also moves the tab
                // highlight.
                FeedbackTabRow(
                  selectedIndex   = pagerState.currentPage,
                  onTabSelected   = { index -> scope.launch { pagerState.animateScrollToPage(index) } },
                )

                HorizontalPager(
                  state    = pagerState,
                  modifier = Modifier.fillMaxSize(),
                ) { page ->
                  val filter   = tabs[page].second
                  // Keyed on the list and the filter, so the filter reruns only when new feedback
                  // arrives, not on every recomposition.
                  val visible  = remember(allFeedback, filter) { applyFilter(allFeedback, filter) }

                  if (visible.isEmpty()) {
                    // The empty state gets the page's filter, and its create action calls
                    // onSuggest.
                    FeedbackEmptyState(filter = filter, onCreateFeedback = onSuggest)
                  } else {
                     // Clicks and votes go straight to the screen's own callbacks.
                     FeedbackLazyList(
                        feed =visible,
                        onNavigateToFeedback = onFeedbackClicked,

                        onVote = onVote
                    )
                  }
                }
              }
            }
  )
}
