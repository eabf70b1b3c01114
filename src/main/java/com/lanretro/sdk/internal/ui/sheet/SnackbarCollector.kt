/*
 * Shows each string emitted by the collected flow as a snackbar in the given host state.
 */
package com.lanretro.sdk.internal.ui.sheet

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class SnackbarCollector(
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // showSnackbar suspends until the snackbar is dismissed, so the next value waits and
        // messages appear one at a time.
        snackbarHostState.showSnackbar(value)
    }
}
