/*
 * Holds a nav controller and onDismiss, so calling the object as a () -> Unit runs handleBack with
 * them.
 */
package com.lanretro.sdk.ui

import androidx.navigation.NavHostController

/**
 * Stores the controller and onDismiss, then forwards both to handleBack on invoke.
 */
internal class FeedbackEditorBack(
    private val navController: NavHostController,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() = handleBack(navController, onDismiss)
}
