/*
 * Default token provider for FedoCore.create. Every refresh attempt returns a failed Result.
 */
package com.lanretro.sdk.internal.core

internal class NoOpTokenProvider : FedoTokenProvider {
    override suspend fun refreshToken(): Result<String> {
        return Result.failure(Exception("no-op implementation of TokenProvider"))
    }
}
