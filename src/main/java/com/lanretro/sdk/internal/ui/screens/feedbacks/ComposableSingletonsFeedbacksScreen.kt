/*
 * Holds two composable lambdas as shared values, created once with the object and returned
 * unchanged on every read.
 */
package com.lanretro.sdk.internal.ui.screens.feedbacks

import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource

import com.lanretro.sdk.R
import com.lanretro.sdk.internal.ui.commonComponents.FedoWatermark

object ComposableSingletonsFeedbacksScreen {

    /**
     * The watermark is padded by the navigation bar inset, so the system navigation bar does not
     * cover it.
     */
    internal val watermarkBar: @Composable () -> Unit = {
        FedoWatermark(
            Modifier.navigationBarsPadding()
        )
    }

    /**
     * A null content description makes accessibility services treat the icon as decorative.
     */
    internal val addIcon: @Composable () -> Unit = {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.add),
            contentDescription = null
        )
    }
}
