/*
 * Lazily built vector for an up arrow, used by the vote button; the getter builds it on first use
 * and keeps it in a file-private field.
 */
package com.lanretro.sdk.internal.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Null until the first read of iconArrowUp.
 */
private var _iconArrowUp: ImageVector? = null
public val iconArrowUp: ImageVector
    get() {
        // Built once on first read; later reads return the same cached vector.
        if (_iconArrowUp != null) { return _iconArrowUp!! }
        // The 960-unit viewport is scaled to 24dp, so 40 path units make one dp; the shaft, from x
        // 440 to 520, is 80 units or 2dp wide.
        _iconArrowUp = ImageVector.Builder(
            name = "ArrowUp",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 960f,
            viewportHeight = 960f,
        ).apply {
            // One solid up-pointing arrow: head at (480,160), shaft down to y = 800.
            path(fill = SolidColor(Color(0xFFE3E3E3))) {
                moveTo(440.0f, 800.0f)
                lineTo(440.0f, 313.0f)
                lineTo(216.0f, 537.0f)
                lineTo(160.0f, 480.0f)
                lineTo(480.0f, 160.0f)
                lineTo(800.0f, 480.0f)
                lineTo(744.0f, 537.0f)
                lineTo(520.0f, 313.0f)
                lineTo(520.0f, 800.0f)
                close()
            }
        }.build()

        return _iconArrowUp!!
    }
