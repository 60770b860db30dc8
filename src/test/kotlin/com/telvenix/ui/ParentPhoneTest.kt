/*
 * Runs the whole ParentPhone composable on the DemoFamily and DemoParentTasks objects, with one
 * short test per screen. show builds a fresh activity, hands push and onOpened to ParentPhone and
 * records a role request. Tests walk the screens by clicking visible texts, then read the demo
 * objects directly to check what the UI changed. Demo state is global, so tests take values before
 * acting and compare after, and the one test that changes premiumUntil restores it in finally.
 */
package com.telvenix.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.telvenix.data.Prefs
import com.telvenix.remote.DemoFamily
import com.telvenix.remote.DemoParentTasks
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** The parent's phone on the demo family, one short test per screen and a few rule branches. */
@RunWith(RobolectricTestRunner::class)
class ParentPhoneTest {
    @get:Rule
    val rule = screenRule()
    /**
     * Set by ParentPhone's onRole callback when the parent asks to choose the phone's role again.
     */
    private var roleAsked = false
    private var shown: ActivityController<ComponentActivity>? = null

    /**
     * push, when given, holds a child id and a flag that makes ParentPhone open that child's tasks
     * at start, as the last test checks.
     */
    private fun show(push: Pair<String, Boolean>? = null, onOpened: () -> Unit = {}) {
        val c = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        shown = c
        c.get().setContent { ParentPhone(DemoFamily, DemoParentTasks, push = push, onOpened = onOpened, onRole = { roleAsked = true }) }
        rule.waitForIdle()
    }

    /**
     * Tears down the activity and clears the field, so a second close from
     * unpaidPremiumStaysLocked's finally does nothing.
     */
    @After fun close() {
        shown?.pause()?.stop()?.destroy()
        shown = null
    }

    private fun child(id: String) = DemoFamily.children.value.first { it.id == id }
    /**
     * Current points of a child; `!!` fails the test if the demo has no task state for the id.
     */
    private fun balance(id: String) = DemoParentTasks.state(id).value!!.balance
    /**
     * Scrolling fails for nodes outside a scrollable parent, so it is tried and ignored;
     * waitForIdle lets the click's effects settle.
     */
    private fun click(text: String) {
        val n = rule.onNodeWithText(text)
        runCatching { n.performScrollTo() }
        n.performClick()
        rule.waitForIdle()
    }
    private fun openChild(id: String) = click(child(id).name)

    @Test fun familyListsDemoChildren() {
        show()
        DemoFamily.children.value.forEach { rule.onNodeWithText(it.name).assertExists() }
        rule.onNodeWithText("Demo data", substring = true).assertExists()
    }

    @Test fun addedChildShowsPairingCode() {
        show()
        click("+ Add a child")
        rule.onNodeWithText("Child's name").performTextInput("Kim")
        click("Add")
        rule.onNodeWithText("Code for the child's phone").assertExists()
        assertTrue(DemoFamily.children.value.any { it.name == "Kim" })
    }

    @Test fun profileRemovesChild() {
        val code = runBlocking { DemoFamily.addChild("Zed") }
        show()
        openChild(code.childId)
        click("Z")
        click("Profile: name, gender, age")
        click("Delete profile")
        // After the first tap a confirmation repeats "Delete profile", and the last match is that
        // dialog's button.
        rule.onAllNodesWithText("Delete profile").onLast().performClick()
        rule.waitForIdle()
        assertTrue(DemoFamily.children.value.none { it.id == code.childId })
    }

    @Test fun remotePausesChild() {
        show()
        openChild("timur")
        click(Mode.PAUSE.title)
        click(LiftMode.HOUR.title)
        // A one-hour pause must leave pausedUntil later than the current time.
        assertTrue(child("timur").pausedUntil > System.currentTimeMillis())
    }

    @Test fun devicesGetCodeAndPair() {
        val before = child("anya").devices.size
        show()
        openChild("anya")
        click("Devices")
        click("Connect a phone — get a code")
        click("Demo: pretend the child entered the code")
        assertEquals(before + 1, child("anya").devices.size)
    }

    @Test fun tasksApproveAndAdjust() {
        show()
        openChild("masha")
        click("Open “Tasks and points”")
        rule.waitForIdle()
        val before = balance("masha")
        click("Approve")
        rule.waitForIdle()
        // Approving adds 20 points, and "Give" by hand adds 10 more, so the balance ends 30 above
        // where it started.
        assertEquals(before + 20, balance("masha"))
        click("Points by hand")
        click("Give")
        rule.waitForIdle()
        assertEquals(before + 30, balance("masha"))
    }

    @Test fun statsShowTodayAndAverages() {
        show()
        openChild("masha")
        click("Statistics")
        rule.onAllNodesWithText("Today").onFirst().assertExists()
        rule.onNodeWithText("Weekly average", substring = true).assertExists()
    }

    @Test fun familyEventsShow() {
        show()
        click("Events")
        rule.onNodeWithText(DemoFamily.events.value.first { !it.alarm }.text).assertExists()
    }

    @Test fun accountInDemoAndRoleChange() {
        show()
        click("Settings")
        rule.onNodeWithText("Sign-in isn't available in demo mode.").assertExists()
        click("This isn't the parent's phone — choose again")
        assertTrue(roleAsked)
    }

    @Test fun premiumSheetOpens() {
        show()
        click("Settings")
        click("Premium")
        rule.onNodeWithText("What Premium gives you").assertExists()
    }

    @Test fun updateSectionShowsVersion() {
        show()
        click("Settings")
        rule.onNodeWithText("Version 1.0.0, build 88689").assertExists()
    }

    @Test fun unpaidPremiumStaysLocked() {
        val until = DemoFamily.premiumUntil
        val old = until.value
        // Zero premiumUntil makes the family unpaid for this test only.
        until.value = 0L
        try {
            show()
            openChild("masha")
            click(Mode.SCHEDULE.title)
            rule.onNodeWithText("Try 7 days free").assertIsNotEnabled()
            rule.onNodeWithText("Purchasing will be available", substring = true).assertExists()
        } finally {
            // The screen is closed before the old value is put back.
            close()
            until.value = old
        }
    }

    @Test fun unpaidParentCannotPickLockedStyle() {
        val prefs = Prefs(RuntimeEnvironment.getApplication())
        // Marks the styles as locked in the same prefs the settings screen reads.
        ThemeChoice.setUnlocked(prefs, false)
        show()
        click("Settings")
        val row = rule.onNodeWithText("Night city", substring = true)
        row.performScrollTo().assertIsNotEnabled()
        row.performClick()
        // Clicking the disabled row must not switch the theme to night_city.
        assertTrue(prefs.theme != "night_city")
    }

    @Test fun cancelledPurchaseRefunds() {
        show()
        openChild("timur")
        click("Open “Tasks and points”")
        click("Purchase history and stats")
        rule.waitForIdle()
        val before = balance("timur")
        rule.onAllNodesWithText("Cancel purchase").onFirst().performClick()
        click("Cancel")
        rule.waitForIdle()
        // Cancelling a purchase must raise the child's balance above what it was before.
        assertTrue(balance("timur") > before)
    }

    @Test fun pushToDecideOpensChildTasks() {
        var opened = false
        // The push for "anya" with true must open her tasks and call onOpened.
        show("anya" to true) { opened = true }
        rule.onNodeWithText("Tasks and points").assertExists()
        assertTrue(opened)
    }
}
