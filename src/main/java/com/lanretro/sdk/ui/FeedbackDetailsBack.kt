/*
 * A () -> Unit object whose invoke hands its nav controller and dismiss callback to handleBack.
 */
package com.lanretro.sdk.ui

import androidx.navigation.NavHostController

/**
 * Delegates to handleBack, passing the stored controller and dismiss callback unchanged.
 */
internal class FeedbackDetailsBack(
    private val navController: NavHostController,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() = handleBack(navController, onDismiss)
}
