/*
 * For each emitted Unit, this sets the thank-you flag, waits a fixed delay, then calls the dismiss
 * callback.
 */
package com.lanretro.sdk.internal.ui.sheet

import androidx.compose.runtime.MutableState
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

private const val THANK_YOU_AUTO_DISMISS_MS = 2200L

internal class ThankYouCollector(
    private val onDismiss: () -> Unit,
    private val showThankYou: MutableState<Boolean>,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        showThankYou.value = true
        // Suspends for 2.2 seconds. If the collecting coroutine is cancelled during the wait,
        // onDismiss is never called.
        delay(THANK_YOU_AUTO_DISMISS_MS.toDuration(DurationUnit.MILLISECONDS))
        onDismiss()
    }
}
