package com.lanretro.sdk.internal.core.internal

import com.lanretro.sdk.internal.core.FedoTokenProvider

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.plugin
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.AttributeKey

import kotlinx.serialization.json.Json

/**
 * Builds a configured Ktor HttpClient from a [ResolvedCoreConfig] and [FedoTokenProvider].
 *
 * When [engine] is null the CIO engine is used; otherwise the given engine is used.
 *
 * The client retries a request once with a refreshed token on a 401 response (see [installAuth]).
 */
fun buildHttpClient(
    config: ResolvedCoreConfig,
    tokenProvider: FedoTokenProvider,
    engine: HttpClientEngine?,
): HttpClient {
    val base = if (engine != null) {
        HttpClient(engine) { setup(config) }
    } else {
        HttpClient(CIO) { setup(config) }
    }
    // HttpSend is a default plugin, so its interceptor can be added once the client exists.
    return base.also { installAuth(it, tokenProvider) }
}

private fun HttpClientConfig<*>.setup(config: ResolvedCoreConfig) {
    install(ContentNegotiation) {
        json(Json {
            // Response fields the models don't declare are ignored instead of failing decoding.
            ignoreUnknownKeys = true
            isLenient = true
        })
    }
    install(HttpTimeout) {
        requestTimeoutMillis = config.timeoutInMillis
    }
    install(Logging) {
        level = config.httpLogLevel.toKtorLogLevel()
    }
    defaultRequest {
        // Request paths are resolved against this base URL.
        url(config.baseURL)
        contentType(ContentType.Application.Json)
        headers.append("Accept", "application/json")
    }
}

// Request attribute that makes the 401-retry handler skip the request.
internal val SkipAuthRetry = AttributeKey<Boolean>("SkipAuthRetry")

/**
 * Installs a [HttpSend] interceptor that, on a 401 response:
 *
 * - Calls tokenProvider.refreshToken()
 * - Updates the Authorization header on the same request
 * - Calls execute(request) once more (single retry)
 *
 * Requests marked with [SkipAuthRetry], and failed refreshes, return the original call.
 */
private fun installAuth(client: HttpClient, tokenProvider: FedoTokenProvider) {
    client.plugin(HttpSend).intercept { request ->
        val call = execute(request)

        if (call.response.status != HttpStatusCode.Unauthorized) return@intercept call

        // Requests marked with SkipAuthRetry are not retried.
        if (request.attributes.getOrNull(SkipAuthRetry) == true) return@intercept call

        val refreshResult = tokenProvider.refreshToken()
        // A failed refresh returns the original 401 response instead of throwing.
        if (refreshResult.isFailure) return@intercept call

        val newToken = refreshResult.getOrThrow()
        // This replaces any earlier Authorization value on the same request builder, so the retry
        // carries only the refreshed token.
        request.headers["Authorization"] = "Bearer $newToken"
        // The retried call is returned whatever its status, so a second 401 reaches the caller
        // without another refresh.
        execute(request)
    }
}
