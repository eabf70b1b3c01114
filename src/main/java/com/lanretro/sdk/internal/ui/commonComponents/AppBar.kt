/*
 * Wraps FedoTopAppBar with a title text and a back button that calls onNavigateUp. The button's
 * look can be replaced through LocalFeedbackScreenSlots. No colours are passed, so they come from
 * FedoTopAppBar's defaults.
 */
package com.lanretro.sdk.internal.ui.commonComponents

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lanretro.sdk.internal.ui.icons.IconBack
import com.lanretro.sdk.ui.LocalFeedbackScreenSlots

/**
 * Top bar with a back button. The button shows the slots' backButtonIcon; the composition-local
 * fallback leaves it null, and then the built-in back arrow is shown.
 */
@Composable
internal fun AppBar(
    title: String,
    onNavigateUp: () -> Unit,
    modifier: Modifier = Modifier,
    actions: @Composable RowScope.() -> Unit = {},
) {
    val backButtonIcon = LocalFeedbackScreenSlots.current.backButtonIcon
    FedoTopAppBar(
        title = { Text(title) },
        modifier = modifier,
        navigationIcon = {
            IconButton(onClick = onNavigateUp) {
                // Only the icon is replaced by the slot; the click still goes to onNavigateUp, so
                // a custom icon needs no click handling of its own.
                if (backButtonIcon != null) {
                    backButtonIcon()
                } else {
                    Icon(IconBack, contentDescription = "back")
                }
            }
        },
        actions = actions,
    )
}
