/*
 * Represents an API call outcome as either a Success carrying data or one of five Failure kinds.
 * Callers can chain onSuccess and onFailure for side effects, since each returns the same result.
 * fold or getOrElse collapse a result into a single value.
 */
package com.lanretro.sdk.internal.core

sealed class ApiResult<out T> {
    data class Success<T>(val data: T) : ApiResult<T>()

    sealed class Failure : ApiResult<Nothing>() {
        data class NetworkError(val cause: Throwable) : Failure()
        data class HttpError(val code: Int, val message: String) : Failure()
        data class AuthError(val message: String) : Failure()
        data class ParseError(val cause: Throwable) : Failure()
        data class ValidationError(val message: String) : Failure()
    }

    val isSuccess get(): Boolean = this is Success

    /**
     * Returns null for any Failure, and also when a Success holds null.
     */
    val dataOrNull: T? get() = (this as? Success<T>)?.data

    inline fun onSuccess(block: (T) -> Unit): ApiResult<T> {
        if (this is Success<T>) {
            block(data)
        }
        return this
    }

    inline fun onFailure(block: (Failure) -> Unit): ApiResult<T> {
        if (this is Failure) {
            block(this)
        }
        return this
    }

    inline fun <R> fold(onSuccess: (T) -> R, onFailure: (Failure) -> R): R =
        when (this) {
            is Success -> onSuccess(this.data)
            is Failure.NetworkError -> onFailure(this)
            is Failure.HttpError -> onFailure(this)
            is Failure.AuthError -> onFailure(this)
            is Failure.ParseError -> onFailure(this)
            is Failure.ValidationError -> onFailure(this)
        }
}

/**
 * As an extension, this can require T to be a subtype of R, so success data is returned directly
 * as R.
 */
inline fun <R, T: R> ApiResult<T>.getOrElse(block: (ApiResult.Failure) -> R): R =
    when (this) {
        is ApiResult.Success<T> -> data
        is ApiResult.Failure -> block(this)
    }
