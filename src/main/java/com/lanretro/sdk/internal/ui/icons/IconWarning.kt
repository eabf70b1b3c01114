/*
 * Builds a 24dp warning-triangle icon once and caches it. The first read of IconWarning builds an
 * ImageVector from one filled path and stores it in a file-private field. Later reads return that
 * stored instance.
 */
package com.lanretro.sdk.internal.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

private var _iconWarning: ImageVector? = null
public val IconWarning: ImageVector
    get() {
        if (_iconWarning != null) { return _iconWarning!! }
        // The 960-unit viewport maps onto 24dp, so one dp spans 40 viewport units.
        _iconWarning = ImageVector.Builder(
            name = "Warning",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 960f,
            viewportHeight = 960f,
        ).apply {
            path(fill = SolidColor(Color(0xFFE3E3E3))) {
                moveTo(40.0f, 840.0f)
                lineToRelative(440.0f, -760.0f)
                lineToRelative(440.0f, 760.0f)
                close()
                // After close the pen is back at (40,840), so this moves to (178,760). The inner
                // triangle winds opposite to the outer one, so the default nonzero fill leaves it
                // hollow as an outline.
                moveToRelative(138.0f, -80.0f)
                lineToRelative(604.0f, 0.0f)
                lineTo(480.0f, 240.0f)
                close()
                // The pen moves to (508.5,708.5), then four curves trace a dot of radius 40 around
                // (480,680).
                moveToRelative(330.5f, -51.5f)
                quadTo(520.0f, 697.0f, 520.0f, 680.0f)
                reflectiveQuadToRelative(-11.5f, -28.5f)
                reflectiveQuadTo(480.0f, 640.0f)
                reflectiveQuadToRelative(-28.5f, 11.5f)
                reflectiveQuadTo(440.0f, 680.0f)
                reflectiveQuadToRelative(11.5f, 28.5f)
                reflectiveQuadTo(480.0f, 720.0f)
                reflectiveQuadToRelative(28.5f, -11.5f)
                // This draws the exclamation bar as the rectangle x 440–520, y 400–600.
                moveTo(440.0f, 600.0f)
                lineToRelative(80.0f, 0.0f)
                lineToRelative(0.0f, -200.0f)
                lineToRelative(-80.0f, 0.0f)
                close()
                moveToRelative(40.0f, -100.0f)
            }
        }.build()

        return _iconWarning!!
    }
