package com.lanretro.sdk.internal.core

/**
 * T: R lets Success data return as R without a cast.
 */
inline fun <R, T: R> ApiResult<T>.getOrElse(block: (ApiResult.Failure) -> R): R =
    when (this) {
        is ApiResult.Success<T> -> data
        is ApiResult.Failure -> block(this)
    }
