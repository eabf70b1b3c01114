/*
 * Thin wrapper over the Material3 TopAppBar, which is marked experimental, hence the opt-in. It
 * forwards every argument and only supplies default colours.
 */
package com.lanretro.sdk.internal.ui.commonComponents

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lanretro.sdk.ui.LocalFeedbackScreenStyle

/**
 * The Material3 TopAppBar used by the feedback screens. Unless colors are given, its container
 * takes the screen style's containerColor, like the screen behind it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FedoTopAppBar(
    title: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    colors: TopAppBarColors = TopAppBarDefaults.topAppBarColors(
        containerColor = LocalFeedbackScreenStyle.current.containerColor,
    ),
) {
    // The default colors value is computed at each call inside the caller's composition, so it
    // picks up whatever LocalFeedbackScreenStyle is provided there. Only containerColor changes;
    // the other colours stay at Material defaults.
    TopAppBar(
        title = title,
        modifier = modifier,
        navigationIcon = navigationIcon,
        actions = actions,
        colors = colors,
    )
}
