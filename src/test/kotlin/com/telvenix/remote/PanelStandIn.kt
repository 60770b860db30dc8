package com.telvenix.remote

import android.app.Application
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Test helper: runs the panel stand-in (stubs/panel/PanelStub.java, single-file launch) as a child
 * process on a free 127.0.0.1 port, and points the app at it the way a debug build does: writes
 * filesDir/api_base and runs App.onCreate again. Usage: `PanelStandIn.pointApp(app)` in @Before
 * (starts the stand-in once per test JVM), `PanelStandIn.stop()` in @AfterClass. `update` (a file and
 * its versionCode) starts it publishing that update; a start with other arguments restarts it.
 */
object PanelStandIn {
    private var proc: Process? = null
    lateinit var base: String
    private var args = emptyList<String>()

    fun start(vararg update: String): String {
        if (proc?.isAlive == true && args == update.toList()) return base
        stop()
        args = update.toList()
        val java = File(System.getProperty("java.home"), "bin/java").path
        val cmd = listOf(java, "stubs/panel/PanelStub.java") + (if (update.isEmpty()) emptyList() else listOf("0") + update)
        val p = ProcessBuilder(cmd).redirectErrorStream(true).start()
        val line = p.inputStream.bufferedReader().readLine() ?: error("panel stand-in did not start")
        base = line.substringAfter("listening on ").trim()
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
        proc = p
        return base
    }

    fun stop() {
        proc?.apply { destroy(); waitFor(5, TimeUnit.SECONDS) }
        proc = null
    }

    fun pointApp(app: Application, vararg update: String) {
        File(app.filesDir, "api_base").writeText(start(*update))
        app.onCreate()
    }

    /** Retries [check] for up to 8 s (the app sends some calls from its own threads). */
    fun <T> eventually(check: () -> T): T {
        val end = System.currentTimeMillis() + 8000
        while (true) {
            try { return check() } catch (e: Throwable) { if (System.currentTimeMillis() > end) throw e }
            Thread.sleep(100)
        }
    }
}
