/*
 * Session is authenticating, authenticated, or failed with a message.
 */
package com.lanretro.sdk.internal

sealed interface SessionState {
    data object Authenticating : SessionState
    data class Error(val message: String) : SessionState
    data object Authenticated : SessionState
}
