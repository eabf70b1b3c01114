package com.lanretro.sdk

import com.lanretro.stub.FedoStubServer

/**
 * The feedback API replacement (stubs/), started once for the test run at the address that
 * R.string.baseApiUrl names, and the waits that the SDK's background work needs.
 */
internal object TestStub {
    const val API_KEY = "test-api-key"

    val server: FedoStubServer by lazy { FedoStubServer(8787, setOf(API_KEY)).start() }

    /** Forgets the runtime of an earlier test, as a freshly started host app has none. */
    fun resetFedo() {
        server
        Fedo::class.java.getDeclaredField("runtime").apply { isAccessible = true }.set(Fedo, null)
    }

    fun eventually(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
            Thread.sleep(20)
        }
    }
}
