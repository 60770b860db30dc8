/*
 * Robolectric tests that drive the app's first screens through the compose rule from screenRule().
 * Each test starts from the prefs object returned by ChildPhone.fresh() and may preset the role.
 * It then launches and waits for a heading text, types and taps as a user would, and checks what
 * prefs hold afterwards.
 */
package com.telvenix.ui

import android.app.AppOpsManager
import android.app.admin.DevicePolicyManager
import android.os.Process
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import com.telvenix.data.Pin
import com.telvenix.logic.Perms
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** The start, the phone's role and the child phone's setup, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val rule = screenRule()

    @Test
    fun firstStartAsksTheRoleAndTheChildPhoneGoesToSetup() {
        // The role is left unset here, so the launch must stop at the role question, and the tap
        // must store "child".
        val prefs = ChildPhone.fresh()
        rule.launch("Whose phone is this?")
        rule.onNodeWithText("This is my child's phone").performClick()
        rule.waitFor("Setting up the child's phone")
        assertEquals("child", prefs.role)
    }

    @Test
    fun pinThenPermissionsOpenTheCabinet() {
        // Presetting role to "child" skips the role question, so the launch waits for the setup
        // heading directly.
        val prefs = ChildPhone.fresh().apply { role = "child" }
        val s = rule.launch("Setting up the child's phone")
        rule.onNodeWithText("PIN").performTextInput("2468")
        rule.onNodeWithText("Again").performTextInput("2468")
        rule.onNodeWithText("Continue").performClick()
        rule.waitFor("Grant the permissions")
        // The matching PINs must already be stored before the permissions step appears; Pin.check
        // reads them back from prefs.
        assertEquals(Pin.Result.OK, Pin.check(prefs, "2468"))
        rule.onNodeWithText("Continue").assertIsNotEnabled()
        // The parent grants what is required in the system screens, then comes back.
        val app = ChildPhone.app
        // Three grants go through Robolectric: the usage-stats app op for this uid and package,
        // the overlay permission, and this app's admin component as active device admin.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app.getSystemService(DevicePolicyManager::class.java)).setActiveAdmin(Perms.adminComponent(app))
        // Stepping to STARTED and then RESUMED imitates coming back from the system screens; the
        // wait below expects Continue to become enabled after this return.
        s.moveToState(Lifecycle.State.STARTED)
        s.moveToState(Lifecycle.State.RESUMED)
        // Polls for up to 5 000 ms; runCatching turns a failed assertion into false, so polling
        // goes on instead of failing at once.
        rule.waitUntil(5_000) { runCatching { rule.onNodeWithText("Continue").assertIsEnabled() }.isSuccess }
        rule.onNodeWithText("Continue").performScrollTo().performClick()
        rule.waitFor("Left today")
        assertTrue(prefs.permsEverReady)
    }

    @Test
    fun pinsThatDifferAreNotSaved() {
        val prefs = ChildPhone.fresh().apply { role = "child" }
        rule.launch("Setting up the child's phone")
        rule.onNodeWithText("PIN").performTextInput("2468")
        rule.onNodeWithText("Again").performTextInput("2469")
        // 2468 against 2469 must keep Continue disabled and leave pinHash null.
        rule.onNodeWithText("Continue").assertIsNotEnabled()
        assertNull(prefs.pinHash)
        // With substring = true, any text containing the phrase counts; a count of 0 proves
        // absence without throwing.
        assertEquals(0, rule.onAllNodesWithText("Grant the permissions", substring = true).fetchSemanticsNodes().size)
    }
}
