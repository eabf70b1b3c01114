/*
 * Lazily built vector for a left-pointing back arrow, used by AppBar when no back icon slot is
 * given. It is cached in a file-private field after first use.
 */
package com.lanretro.sdk.internal.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

private var _iconBack: ImageVector? = null
public val IconBack: ImageVector
    get() {
        // Built once on first read; later reads return the same cached vector.
        if (_iconBack != null) { return _iconBack!! }
        // Uses the same 960-unit viewport as iconArrowUp, mapped to 24dp at 40 units per dp; the
        // shaft, from y 440 to 520, is 80 units or 2dp tall.
        _iconBack = ImageVector.Builder(
            name = "Back",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 960f,
            viewportHeight = 960f,
        ).apply {
            // One solid left-pointing arrow: head at (160,480), shaft to x = 800.
            path(fill = SolidColor(Color(0xFFE3E3E3))) {
                moveTo(313.0f, 520.0f)
                lineTo(537.0f, 744.0f)
                lineTo(480.0f, 800.0f)
                lineTo(160.0f, 480.0f)
                lineTo(480.0f, 160.0f)
                lineTo(537.0f, 216.0f)
                lineTo(313.0f, 440.0f)
                lineTo(800.0f, 440.0f)
                lineTo(800.0f, 520.0f)
                close()
            }
        }.build()

        return _iconBack!!
    }
