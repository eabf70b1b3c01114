/*
 * Builds theme-based style and slots for feedback screens, instead of the locals' own defaults: a
 * transparent container and no back icon.
 */
package com.lanretro.sdk.ui

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.lanretro.sdk.internal.ui.icons.IconBack

internal object FedoFeedbackScreenDefaults {

    /**
     * Must run inside composition because it reads the surface color from the current
     * MaterialTheme.
     */
    @Composable
    fun style(): FedoFeedbackScreenStyle =
        FedoFeedbackScreenStyle(
            containerColor = MaterialTheme.colorScheme.surface,
        )

    @Composable
    fun slots(): FedoFeedbackScreenSlots =
        FedoFeedbackScreenSlots(
            backButtonIcon = { Icon(IconBack, contentDescription = "back") },
        )
}
