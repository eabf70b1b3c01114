/*
 * Interface that the HTTP client is built with to obtain a new token, with success or failure
 * carried in a Result.
 */
package com.lanretro.sdk.internal.core

interface FedoTokenProvider {
    suspend fun refreshToken(): Result<String>
}
