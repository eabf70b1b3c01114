package com.lanretro.sdk.internal.ui.sheet

import androidx.compose.material3.SheetState

private class HideSheetAction(
    private val sheetState: SheetState,
) {
    suspend operator fun invoke() {
        // hide() suspends until the hide animation ends or is cancelled.
        sheetState.hide()
    }
}
