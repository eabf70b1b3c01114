/*
 * Shows a warning icon, a bold "Fedo not initialized" line and a dimmed hint asking the user to
 * contact the developer. FedoNotInitialized draws this block on its own. FedoNotInitializedSheet
 * and FedoNotInitializedFullScreen wrap content taken from ComposableSingletonsFedoNotInitialized
 * in a modal bottom sheet or a Scaffold, and each calls the caller's onDismiss when closed. Each
 * public composable has a MaterialTheme preview.
 */
package com.lanretro.sdk.internal.ui.commonComponents

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.lanretro.sdk.internal.ui.icons.IconWarning

@Composable
fun FedoNotInitialized(
    modifier: Modifier = Modifier
) {
    // The Box aligns to TopStart, but the Column's own align(Alignment.Center) overrides that for
    // this child, so the message sits centred.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // fillMaxWidth lets CenterHorizontally centre the icon and texts across the whole width
        // rather than inside a narrow column.
        Column(
            Modifier
                .fillMaxWidth()
                .align(Alignment.Center),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                imageVector = IconWarning,
                contentDescription = "Warning",
                modifier = Modifier.size(32.dp),
                tint = MaterialTheme.colorScheme.error
            )
            Spacer(Modifier.height(16.dp))
            Text(
                "Fedo not initialized",
                fontWeight = FontWeight.Bold,
            )
            // Copying the inherited content colour at half alpha dims the hint while still
            // following whatever colour the surrounding surface sets.
            Text(
                "Consider contacting the developer",
                color = LocalContentColor.current.copy(alpha = 0.5f)
            )
        }
    }
}



@Preview(showBackground = true)
@Composable
private fun FedoNotInitializedPreview() {
    MaterialTheme {
        FedoNotInitialized()
    }
}
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FedoNotInitializedSheet(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
){
    // onDismiss is passed positionally as onDismissRequest, which the sheet calls when it is
    // swiped away or its scrim is tapped.
    ModalBottomSheet(
        onDismiss,
        modifier = modifier,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        content = ComposableSingletonsFedoNotInitialized.notInitializedSheetContent
    )
}
@Preview(showBackground = true)
@Composable
private fun FedoNotInitializedSheetPreview() {
    MaterialTheme {
        FedoNotInitializedSheet({})
    }
}

@Composable
fun FedoNotInitializedFullScreen(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
){
    Scaffold(
        modifier = modifier,
        topBar = {
            AppBar(
                title = "",
                onNavigateUp = onDismiss
            )
        },
        content = ComposableSingletonsFedoNotInitialized.notInitializedFullScreenContent
    )
}
@Preview
@Composable
private fun FedoNotInitializedFullScreenPreview() {
    MaterialTheme {
        FedoNotInitializedFullScreen({})
    }
}
