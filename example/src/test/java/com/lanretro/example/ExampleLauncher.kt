/*
 * Drives ExampleActivity end to end in a JVM test. A stub feedback server is started and seeded,
 * and the Activity is launched with the chosen entry. The test then waits until the expected text
 * is composed, dumps every semantics text and saves a PNG of the window. The stub is stopped in
 * finally, whether or not any of this fails.
 */
package com.lanretro.example

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lanretro.stub.FedoStubServer
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: starts the example host app under Robolectric, against the feedback API replacement
 * from stubs/ with a few feedbacks on its board, prints the text that the screen shows and writes
 * a screenshot of it. The README's start command runs it; -Dentry=board or -Dentry=sheet.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
class ExampleLauncher {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val entry = System.getProperty("entry") ?: "board"
        // The stub listens on port 8787 and accepts only demo-api-key; the intent below sets no
        // API key extra, so the Activity falls back to exactly this key.
        val stub = FedoStubServer(8787, setOf("demo-api-key")).start()
        stub.addFeedback("Dana Reyes", "Dark mode", "A dark theme for reading at night.", "planned", votes = 12)
        stub.addFeedback("Eli Park", "Export to CSV", "Download the board as a spreadsheet.", "in_progress", votes = 5)
        stub.addFeedback("Fay Moss", "Offline drafts", "Keep a draft when the network drops.", votes = 2)
        try {
            val intent = Intent(ApplicationProvider.getApplicationContext(), ExampleActivity::class.java)
                .putExtra(ExampleActivity.EXTRA_ENTRY, entry)
            ActivityScenario.launch<ExampleActivity>(intent).use {
                // Readiness is a text that appears only once content is composed: Dark mode is the
                // first seeded title, and Post is used for the sheet entry.
                val ready = if (entry == "sheet") hasText("Post") else hasText("Dark mode")
                // waitUntil polls the condition and throws if 30 seconds pass without a match,
                // which fails the run.
                compose.waitUntil(30_000) {
                    compose.onAllNodes(ready, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
                }
                compose.waitForIdle()
                // The unmerged tree keeps each Text node separate, so printTexts sees every string
                // rather than merged parents.
                val roots = compose.onAllNodes(isRoot(), useUnmergedTree = true)
                val nodes = roots.fetchSemanticsNodes()
                println("== The screen shows:")
                nodes.forEach { printTexts(it) }
                // The path is relative to the test process's working directory, and an existing
                // file of that name is overwritten.
                val file = File("target/example-$entry.png").absoluteFile
                // The sheet is drawn in a dialog window of its own.
                val shown = if (entry == "sheet") compose.onNode(isDialog()) else roots[0]
                val image = shown.captureToImage().asAndroidBitmap()
                file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("== Screenshot: $file")
            }
        } finally {
            stub.stop()
        }
    }

    /**
     * Walks the semantics tree depth first from node. It prints the node's Text and EditableText
     * values, then its content descriptions in brackets, then recurses into each child.
     */
    private fun printTexts(node: SemanticsNode) {
        val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty() +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText))
        val description = node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        texts.forEach { println("  $it") }
        description.forEach { println("  [$it]") }
        node.children.forEach { printTexts(it) }
    }
}
