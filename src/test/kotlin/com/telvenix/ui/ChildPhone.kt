package com.telvenix.ui

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.IdlingResource
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.telvenix.data.Pin
import com.telvenix.data.Prefs
import com.telvenix.logic.Lang
import com.telvenix.remote.ChildTasks

/** The test phone: English, statics of the last test cleared; optionally a child's phone past setup. */
internal object ChildPhone {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun fresh(): Prefs {
        Lang.set(app, "en")
        ThemeChoice.name.value = null
        ThemeChoice.unlocked.value = null
        ChildTasks.state.value = null
        MainActivity.askTime.value = false
        MainActivity.fromPush.value = null
        return Prefs(app)
    }

    /** Role child, parent PIN 1234, permissions once granted: the phone opens in the cabinet. */
    fun setUp(): Prefs = fresh().apply { role = "child"; Pin.set(this, "1234"); permsEverReady = true }
}

/** Launches MainActivity as Android does and waits until [text] is on screen (past the splash). */
internal fun ComposeTestRule.launch(text: String, intent: Intent = Intent(ChildPhone.app, MainActivity::class.java)): ActivityScenario<MainActivity> {
    val s = ActivityScenario.launch<MainActivity>(intent)
    waitFor(text)
    return s
}

internal fun ComposeTestRule.waitFor(text: String) =
    waitUntil(15_000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** Retries [check] while the app runs (main looper and compose idle between tries), for up to 15 s. */
internal fun <T> ComposeTestRule.until(check: () -> T): T {
    waitUntil(15_000) { runCatching { check() }.isSuccess }
    return check()
}

/**
 * The compose rule of the screen tests, idle only while no coroutine worker runs a task. The rule's
 * unconfined dispatcher resumes the app's coroutines on the IO thread that ended their
 * withContext(Dispatchers.IO) and recomposes there; a test that went on meanwhile would lay out on
 * the main thread beside it.
 */
internal fun screenRule() = createEmptyComposeRule().apply {
    registerIdlingResource(object : IdlingResource {
        override val isIdleNow
            get() = Thread.getAllStackTraces().none { (thread, stack) ->
                thread.name.startsWith("DefaultDispatcher-worker") && stack.any { it.methodName == "executeTask" }
            }
    })
}
