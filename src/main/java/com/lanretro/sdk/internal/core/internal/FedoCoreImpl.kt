package com.lanretro.sdk.internal.core.internal

/**
 * Header name for the API key. HTTP header names match case-insensitively.
 */
private const val X_API_KEY = "X-API-Key"
