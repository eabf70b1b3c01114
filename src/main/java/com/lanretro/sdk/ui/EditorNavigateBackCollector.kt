/*
 * Runs the navigateBack callback once for each Unit that the collected editor flow emits.
 */
package com.lanretro.sdk.ui

import kotlinx.coroutines.flow.FlowCollector

internal class EditorNavigateBackCollector(
    private val navigateBack: () -> Unit
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        navigateBack()
    }
}
