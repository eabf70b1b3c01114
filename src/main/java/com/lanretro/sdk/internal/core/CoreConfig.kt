package com.lanretro.sdk.internal.core

data class CoreConfig(val timeoutInMillis: Long = 10_000, val httpLogLevel: HttpLogLevel = DEFAULT_HTTP_LOG_LEVEL, val debug: Boolean = false) {

    /**
     * Mutable builder whose defaults match the constructor's: 10 second timeout, default log
     * level, debug off.
     */
    class Builder {
        var timeoutInMillis: Long = 10_000
        var httpLogLevel: HttpLogLevel = DEFAULT_HTTP_LOG_LEVEL
        var debug: Boolean = false
        fun build(): CoreConfig {
            return CoreConfig(           timeoutInMillis,
                httpLogLevel,
                debug)
        }
    }
}
