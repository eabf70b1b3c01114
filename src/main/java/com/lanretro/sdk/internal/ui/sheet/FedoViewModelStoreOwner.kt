/*
 * Holds its own ViewModelStore, whose ViewModels stay alive until that store is cleared.
 */
package com.lanretro.sdk.internal.ui.sheet

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class FedoViewModelStoreOwner : ViewModelStoreOwner {
    override val viewModelStore = ViewModelStore()
}
