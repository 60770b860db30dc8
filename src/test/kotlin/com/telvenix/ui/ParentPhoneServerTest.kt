/*
 * Drives the parent's composable against a running panel server instead of demo data. setUp points
 * the app at the server, clears ServerFamily's cached instance so a new repository is built
 * against that address, and shows ParentPhone with that repository and its ServerParentTasks.
 * Tests go through the add-child and premium flows and wait for server answers or errors. One test
 * stops the server midway to reach the no-connection state.
 */
package com.telvenix.ui

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.telvenix.remote.PanelStandIn
import com.telvenix.remote.ServerFamily
import com.telvenix.remote.ServerParentTasks
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** The parent's phone against the panel stand-in: a new family gets a pairing code; a promo code is refused. */
@RunWith(RobolectricTestRunner::class)
class ParentPhoneServerTest {
    @get:Rule
    val rule = screenRule()
    /**
     * Kept so close can take the activity down after each test.
     */
    private var shown: ActivityController<ComponentActivity>? = null

    @Before fun setUp() {
        val app: Application = RuntimeEnvironment.getApplication()
        PanelStandIn.pointApp(app)
        // The cached instance would still point at the previous address; clearing it makes get
        // build a new repository.
        ServerFamily::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val repo = ServerFamily.get(app)
        shown = Robolectric.buildActivity(ComponentActivity::class.java).setup().also {
            it.get().setContent { ParentPhone(repo, ServerParentTasks(repo)) }
        }
        rule.waitForIdle()
    }

    /**
     * pause, stop and destroy in lifecycle order end the composition before the next test.
     */
    @After fun close() { shown?.pause()?.stop()?.destroy() }

    /**
     * Not every node sits in a scrollable parent, so a failed scroll is ignored and the click
     * still runs.
     */
    private fun click(text: String) {
        val n = rule.onNodeWithText(text)
        runCatching { n.performScrollTo() }
        n.performClick()
        rule.waitForIdle()
    }

    /**
     * Server replies arrive off the main thread, so the text is polled for up to 8 s.
     */
    private fun waitFor(text: String) = rule.waitUntil(8000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun newFamilyGetsPairingCode() {
        click("+ Add a child")
        rule.onNodeWithText("Child's name").performTextInput("Ann")
        click("Add")
        waitFor("Code for the child's phone")
    }

    @Test fun purchaseHistoryWithoutTheServerOffersARetry() {
        click("+ Add a child")
        rule.onNodeWithText("Child's name").performTextInput("Ann")
        click("Add")
        waitFor("Code for the child's phone")
        click("OK")
        waitFor("Ann")
        click("Ann")
        click("Open “Tasks and points”")
        waitFor("Purchase history and stats")
        // Stopping the server before the history is requested makes that request fail, which
        // brings up the retry message.
        PanelStandIn.stop()
        click("Purchase history and stats")
        waitFor("No connection to the server")
        rule.onNodeWithText("Retry").assertExists()
    }

    @Test fun promoCodeRefused() {
        click("Settings")
        click("Premium")
        click("Have a promo code?")
        rule.onNodeWithText("Code").performTextInput("NOPE")
        click("Redeem")
        waitFor("No such code — check for typos.")
    }
}
