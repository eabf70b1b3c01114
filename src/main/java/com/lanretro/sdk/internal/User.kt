/*
 * Holds a user id with an optional anonymous flag, name, email and properties.
 */
package com.lanretro.sdk.internal

data class User(
    val id: String,
    val anonymous: Boolean = false,
    val displayName: String? = null,
    val email: String? = null,
    val properties: Map<String, String>? = null
)
