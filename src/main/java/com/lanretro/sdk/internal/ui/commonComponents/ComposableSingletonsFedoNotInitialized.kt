/*
 * Holds reusable composable lambdas that show the not-initialized message with a watermark, either
 * as bottom-sheet body or as full-screen body, plus preview wrappers around them. The sheet body
 * gives the message a fixed 256dp height. The full-screen body fills whatever space is left after
 * the caller's padding. The preview lambdas render FedoNotInitializedSheet and
 * FedoNotInitializedFullScreen with no-op dismiss callbacks, over a full-size Surface.
 */
package com.lanretro.sdk.internal.ui.commonComponents

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsFedoNotInitialized {
    internal val notInitializedPreview: @Composable () -> Unit = @Composable {
        FedoNotInitialized(modifier = Modifier)
    }

    // Content of the not-initialized modal bottom sheet.
    internal val notInitializedSheetContent: @Composable (ColumnScope.() -> Unit) = @Composable {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                // The fixed 256dp height gives the centered Box a definite height inside the
                // sheet, so the watermark has a bottom edge to align to.
                FedoNotInitialized(modifier = Modifier.height(256.dp).fillMaxWidth())
                // Declared after the message, so it is drawn on top of it at the bottom center of
                // the Box.
                FedoWatermark(Modifier.align(Alignment.BottomCenter))
            }
        }
    }

    /**
     * Intentionally draws nothing, so the Surface shows only its own background.
     */
    internal val emptyBackground: @Composable () -> Unit = @Composable {
    }

    internal val notInitializedSheetPreview: @Composable () -> Unit = @Composable {
        Box(
            contentAlignment = Alignment.TopStart,
        ) {
            Surface(
                modifier = Modifier.fillMaxSize(),
                content = emptyBackground,
            )
            // The dismiss callback is a no-op because a preview has nothing to close.
            FedoNotInitializedSheet(onDismiss = {}, modifier = Modifier)
        }
    }

    /**
     * innerPadding comes from the caller and is applied to the Column, so the content stays clear
     * of whatever the caller reserved.
     */
    internal val notInitializedFullScreenContent: @Composable (PaddingValues) -> Unit = @Composable { innerPadding ->
        Column(
            modifier = Modifier.padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                // Unlike the sheet body, this fills all the available space instead of using a
                // fixed height.
                FedoNotInitialized(modifier = Modifier.fillMaxSize())
                FedoWatermark(Modifier.align(Alignment.BottomCenter))
            }
        }
    }

    internal val notInitializedFullScreen: @Composable () -> Unit = @Composable {
        FedoNotInitializedFullScreen(onDismiss = {})
    }

    internal val notInitializedFullScreenPreview: @Composable () -> Unit = @Composable {
        Surface(
            modifier = Modifier.fillMaxSize(),
            content = notInitializedFullScreen,
        )
    }
}
