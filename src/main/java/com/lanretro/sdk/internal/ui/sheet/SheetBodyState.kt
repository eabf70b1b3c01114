/*
 * Enumerates three sheet body states: form, thank-you and not authenticated.
 */
package com.lanretro.sdk.internal.ui.sheet

internal enum class SheetBodyState { Form, ThankYou, NotAuthenticated }
