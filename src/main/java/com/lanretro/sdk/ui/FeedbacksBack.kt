/*
 * Calling this object as a function runs handleBack with the controller and dismiss callback given
 * at construction.
 */
package com.lanretro.sdk.ui

import androidx.navigation.NavHostController

/**
 * Same back behaviour as FedoFeedbackScreenBack: invoking it calls handleBack with this controller.
 */
internal class FeedbacksBack(
    private val navController: NavHostController,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() = handleBack(navController, onDismiss)
}
