package com.lanretro.sdk.internal.core.internal.validation

interface RequestValidator {
  /**
   * A failed Result carries the validation error; success carries no value.
   */
  fun validate(): Result<Unit>
}
