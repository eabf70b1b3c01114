/*
 * Host activity for trying the SDK. It initializes Fedo, then sets Compose content to one of two
 * SDK entry screens, chosen by an intent extra. Both screens finish the Activity when dismissed.
 */
package com.lanretro.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import com.lanretro.sdk.Fedo
import com.lanretro.sdk.ui.FedoCreateFeedbackSheet
import com.lanretro.sdk.ui.FedoFeedbackScreen

/**
 * A host app's part: starts the SDK with the app's key and shows the feedback board, or with
 * EXTRA_ENTRY "sheet" the quick feedback sheet; either closes the Activity through onDismiss.
 */
class ExampleActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an EXTRA_API_KEY extra, the fallback key is demo-api-key, which is the one key
        // the launcher's stub server accepts.
        Fedo.initialize(this, intent.getStringExtra(EXTRA_API_KEY) ?: "demo-api-key") { debug = true }
        val sheet = intent.getStringExtra(EXTRA_ENTRY) == "sheet"
        setContent {
            MaterialTheme {
                if (sheet) FedoCreateFeedbackSheet(onDismiss = ::finish) else FedoFeedbackScreen(onDismiss = ::finish)
            }
        }
    }

    companion object {
        const val EXTRA_API_KEY = "apiKey"
        const val EXTRA_ENTRY = "entry"
    }
}
