/*
 * Lets callers hide a Material 3 sheet by invoking this object as a suspend function.
 */
package com.lanretro.sdk.internal.ui.sheet

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

/**
 * SheetState is an experimental Material 3 API, so using it needs this opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class HideSheetAction(
    private val sheetState: SheetState,
) {
    suspend operator fun invoke() {
        sheetState.hide()
    }
}
