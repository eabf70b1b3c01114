/*
 * Mirrors Ktor's logging levels. The internal toKtorLogLevel maps each constant to the Ktor
 * LogLevel of the same name.
 */
package com.lanretro.sdk.internal.core

import io.ktor.client.plugins.logging.LogLevel

enum class HttpLogLevel {
    ALL, HEADERS, BODY, INFO, NONE;

    internal fun toKtorLogLevel(): LogLevel {
        return when (this) {
            ALL -> LogLevel.ALL
            HEADERS -> LogLevel.HEADERS
            BODY -> LogLevel.BODY
            INFO -> LogLevel.INFO
            NONE -> LogLevel.NONE
        }
    }
}
