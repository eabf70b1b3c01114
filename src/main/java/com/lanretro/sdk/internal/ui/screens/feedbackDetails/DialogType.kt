/*
 * Enumerates two dialog kinds; it carries no data or behavior.
 */
package com.lanretro.sdk.internal.ui.screens.feedbackDetails

internal enum class DialogType { CANT_DELETE_FEEDBACK, CONFIRM_DELETE_FEEDBACK }
