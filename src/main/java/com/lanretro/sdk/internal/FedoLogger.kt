/*
 * Writes messages to Android Log under tag Fedo at five levels, gated by one process-wide flag
 * that init sets.
 */
package com.lanretro.sdk.internal

import android.util.Log

internal object FedoLogger {

    private var isDebug = false

    fun init(debug: Boolean) {
        isDebug = debug
    }

    fun logv(message: String) = log(Log.VERBOSE, message)

    fun logd(message: String) = log(Log.DEBUG, message)

    fun logi(message: String) = log(Log.INFO, message)

    fun logw(message: String) = log(Log.WARN, message)

    fun loge(message: String) = log(Log.ERROR, message)

    private fun log(level: Int, message: String) {
        // Flag starts false, so nothing prints before init(true).
        if (!isDebug) return
        Log.println(level, "Fedo", message)
    }
}
