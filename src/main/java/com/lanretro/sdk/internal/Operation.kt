/*
 * Closed set of session actions: initialize, create a user with an anonymity flag, update selected
 * user fields, and log out.
 */
package com.lanretro.sdk.internal

sealed interface Operation {
    data object Initialize : Operation
    data class CreateUser(val id: String, val anonymous: Boolean) : Operation
    data class UpdateUser(
        val displayName: String? = null,
        val email: String? = null,
        val properties: Map<String, String>? = null,
    ) : Operation
    data object Logout : Operation
}
