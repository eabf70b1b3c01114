package com.lanretro.sdk.internal.core.internal.validation

interface RequestValidator {
  /**
   * A failed Result carries the validation error; success carries no value.
   */
  fun validate(): Result<Unit>
}

/**
 * Whether this is an email address of the form name@domain.tld.
 */
internal fun String.isValidEmail(): Boolean = android.util.Patterns.EMAIL_ADDRESS.matcher(this).matches()
