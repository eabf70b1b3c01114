/*
 * Makes the back action a plain () -> Unit: each invoke calls handleBack with the stored
 * controller and onDismiss.
 */
package com.lanretro.sdk.ui

import androidx.navigation.NavHostController

/**
 * Bundles the nav controller and dismiss callback so invoking it calls handleBack.
 */
internal class FedoFeedbackScreenBack(
    private val navController: NavHostController,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() = handleBack(navController, onDismiss)
}
