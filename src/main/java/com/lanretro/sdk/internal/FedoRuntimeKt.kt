@file:JvmName("FedoRuntimeKt")

package com.lanretro.sdk.internal

/**
 * Error text telling callers to call Fedo.setUserID() before this step.
 */
internal const val ERROR_SET_USER_ID_FIRST = "user id is null, you need to call `Fedo.setUserID()` first"
