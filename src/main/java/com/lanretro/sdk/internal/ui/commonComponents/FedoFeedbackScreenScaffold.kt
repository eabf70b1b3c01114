/*
 * Thin wrapper over the Material3 Scaffold that passes every slot through and only fixes the
 * background colour from LocalFeedbackScreenStyle.
 */
package com.lanretro.sdk.internal.ui.commonComponents

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lanretro.sdk.ui.LocalFeedbackScreenStyle

/**
 * Scaffold of the feedback screens, painted with the screen style's containerColor.
 */
@Composable
internal fun FedoFeedbackScreenScaffold(
    modifier: Modifier = Modifier,
    topBar: @Composable () -> Unit = {},
    bottomBar: @Composable () -> Unit = {},
    snackbarHost: @Composable () -> Unit = {},
    floatingActionButton: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit,
) {
    // content receives the padding taken by the bars. Callers must apply it, as the details screen
    // does, or the list slides under the top and bottom bars.
    Scaffold(
        modifier = modifier,
        topBar = topBar,
        bottomBar = bottomBar,
        snackbarHost = snackbarHost,
        floatingActionButton = floatingActionButton,
        containerColor = LocalFeedbackScreenStyle.current.containerColor,
        content = content,
    )
}
