/*
 * When the effect leaves composition, this clears the owner's ViewModelStore, which clears every
 * ViewModel kept in it.
 */
package com.lanretro.sdk.internal.ui.sheet

import androidx.compose.runtime.DisposableEffectResult

internal class OwnerDisposable(
    private val owner: FedoViewModelStoreOwner,
) : DisposableEffectResult {
    override fun dispose() {
        owner.viewModelStore.clear()
    }
}
