package com.lanretro.sdk.internal.core.internal
