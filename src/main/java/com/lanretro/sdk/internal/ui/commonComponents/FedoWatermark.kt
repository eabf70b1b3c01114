/*
 * Draws a full-width tappable footer with an arrow icon and a two-part "Powered by Northwind"
 * label, and opens a fixed web address in a browser when tapped. Both the icon and the text take
 * their colour from the onSurface content colour provided around them.
 */
package com.lanretro.sdk.internal.ui.commonComponents

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.lanretro.sdk.internal.ui.icons.iconArrowUp

@Preview
@Composable
internal fun FedoWatermark(
    modifier: Modifier = Modifier
) {
    // Read during composition because the click lambda runs later, outside composition, and needs
    // a Context to start the activity.
    val context = LocalContext.current

    // fillMaxWidth makes the whole width the tap target; the Row inside overrides TopStart
    // alignment with its own align(Center).
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clickable {
                // Opens the vendor website in a browser
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://northwind.example/"))
                context.startActivity(intent)
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Sets onSurface as the content colour so the Icon tints with it and the first text span
        // can derive its faded colour from it.
        CompositionLocalProvider(
            LocalContentColor provides MaterialTheme.colorScheme.onSurface,
        ) {
            Row(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {

                Icon(
                    imageVector = iconArrowUp,
                    contentDescription = ""
                )

                // Builds one string with two styled spans so both parts share a single Text and
                // line.
                val str = buildAnnotatedString {
                    // The colour is onSurface at half opacity, so "Powered by " appears dimmer
                    // than the name.
                    withStyle(
                        style = SpanStyle(
                            color = LocalContentColor.current.copy(
                                alpha = 0.5f
                            ),
                            fontSize = MaterialTheme.typography.labelMedium.fontSize,
                            fontWeight = MaterialTheme.typography.labelMedium.fontWeight,
                            fontStyle = MaterialTheme.typography.labelMedium.fontStyle,
                            fontFamily = MaterialTheme.typography.labelMedium.fontFamily
                        )
                    ) {
                        append("Powered by ")
                    }
                    // Sets no colour, so "Northwind" falls back to the Text's full-opacity content
                    // colour; it differs from labelMedium only by the bold weight.
                    withStyle(
                        style = SpanStyle(
                            fontSize = MaterialTheme.typography.labelMedium.fontSize,
                            fontWeight = FontWeight.Bold,
                            fontStyle = MaterialTheme.typography.labelMedium.fontStyle,
                            fontFamily = MaterialTheme.typography.labelMedium.fontFamily
                        )
                    ) {
                        append("Northwind")
                    }
                }

                // No style is passed here, so size and font come only from the spans.
                Text(text = str)
            }
        }
    }
}
