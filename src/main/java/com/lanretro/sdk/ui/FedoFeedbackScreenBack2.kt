package com.lanretro.sdk.ui

import androidx.navigation.NavHostController

/**
 * Same back behaviour as Back1: invoking it calls handleBack with this controller.
 */
internal class FedoFeedbackScreenBack2(
    private val navController: NavHostController,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() = handleBack(navController, onDismiss)
}
