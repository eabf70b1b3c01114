/*
 * Holds what the SDK tests share: one stub server for the whole run, a reset between tests, and
 * polling waits for work the SDK does in the background or in the Compose UI.
 */
package com.lanretro.sdk

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lanretro.stub.FedoStubServer
import java.net.URI
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import org.robolectric.shadows.ShadowLooper

/**
 * The feedback API replacement (stubs/), started once for the test run at the address that
 * R.string.baseApiUrl names, and the waits that the SDK's background work needs.
 */
internal object TestStub {
    const val API_KEY = "test-api-key"

    val server: FedoStubServer by lazy {
        val baseApiUrl = ApplicationProvider.getApplicationContext<Context>().getString(R.string.baseApiUrl)
        // Listens on the port of baseApiUrl and accepts API_KEY only, so any other key, such as
        // "unknown-key" in FedoSessionTest, is refused.
        FedoStubServer(URI(baseApiUrl).port, setOf(API_KEY)).start()
    }

    /** Forgets the runtime and the board of an earlier test, as a freshly started host app has none. */
    fun resetFedo() {
        server.reset()
        // Clears Fedo's private runtime field by reflection, so the next initialize builds a new
        // runtime.
        Fedo::class.java.getDeclaredField("runtime").apply { isAccessible = true }.set(Fedo, null)
    }

    /** Waits for background work, running what it posts to the main thread meanwhile. */
    fun eventually(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        // Each pass first runs the main looper's pending work and then checks the condition. It
        // polls every 20 ms and throws once the deadline has passed.
        while (ShadowLooper.idleMainLooper().let { !condition() }) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
            Thread.sleep(20)
        }
    }

    /** Waits until a node matching [matcher] is shown (or, with present false, is gone) and the UI settles. */
    fun ComposeTestRule.waitFor(matcher: SemanticsMatcher, present: Boolean = true) {
        // With present set to false, it waits until no node matches.
        waitUntil(15_000) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() == present }
        // Lets a sheet or screen that is sliding in settle before it is touched.
        waitForIdle()
    }

    fun ComposeTestRule.waitFor(text: String) = waitFor(hasText(text))
}
