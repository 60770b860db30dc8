/*
 * Checks NIGHT and NEON composables under their own palettes. show switches the language to
 * English, writes the static ThemePalette.style and wraps the content in AppTheme with the
 * palette. Each test then taps through one screen and checks either a callback or a shown text.
 * ThemePalette.style is global and not reset here, so every test sets it again through show before
 * composing.
 */
package com.telvenix.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.telvenix.data.Pin
import com.telvenix.data.Prefs
import com.telvenix.logic.Lang
import com.telvenix.remote.DemoFamily
import com.telvenix.remote.RemoteControlSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** NIGHT (Nc*) and NEON (Nn*) screens, fed as the app feeds them. */
@RunWith(RobolectricTestRunner::class)
class NightNeonTest {
    @get:Rule
    val rule = screenRule()

    private fun show(colors: AppColors, content: @Composable () -> Unit) {
        // English first, because every lookup below is by English text.
        Lang.set(ApplicationProvider.getApplicationContext(), "en")
        // The global style is written before setContent so the first composition already draws in
        // it.
        ThemePalette.style = colors.style
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { AppTheme(colors) { content() } }
    }

    @Test
    fun childRemotePausesTheChild() {
        val child = DemoFamily.children.value.first()
        // Receives the Mode whose tile was tapped; it stays null until the callback fires.
        var opened: Mode? = null
        show(NightCityColors) {
            NightCityChildRemote(DemoFamily, child, RemoteControlSettings(DemoFamily, child.id), 0, true,
                {}, {}, {}, {}, { opened = it }, {}, {}, {}, {})
        }
        // The name can appear on more than one node, so only the first has to exist.
        rule.onAllNodesWithText(child.name).onFirst().assertExists()
        rule.onNodeWithText("Pause").performScrollTo().performClick()
        assertEquals(Mode.PAUSE, opened)
    }

    @Test
    fun pinDialogAcceptsTheParentPin() {
        val prefs = Prefs(ApplicationProvider.getApplicationContext())
        // The dialog checks input against the PIN stored in this Prefs.
        Pin.set(prefs, "2468")
        var ok = false
        show(NightCityColors) { NightCityPinDialog("Parent mode", prefs, {}) { ok = true } }
        "1357".forEach { rule.onNodeWithText(it.toString()).performClick() }
        // With 1357 keyed instead of 2468, Continue must show "Wrong PIN" and leave ok false.
        rule.onNodeWithText("Continue").performClick()
        rule.onNodeWithText("Wrong PIN").assertExists()
        "2468".forEach { rule.onNodeWithText(it.toString()).performClick() }
        // After 2468 is keyed on the same dialog, Continue must call the success lambda.
        rule.onNodeWithText("Continue").performClick()
        assertTrue(ok)
    }

    @Test
    fun theTimeHeroRingTakesTheTimeInTwoLines() {
        // The ring splits "1 h 15 min" over two lines, so each half is a separate text node; the
        // full string is not queried.
        show(NightCityColors) { StyledTimeHero(NightCityColors, "1 h 15 min", "Left today: 1 h 15 min", "Left today") }
        rule.onNodeWithText("1 h").assertExists()
        rule.onNodeWithText("15 min").assertExists()
    }

    @Test
    fun neonDialogButtonsAct() {
        var done = false
        show(NeonColors) {
            // Only the confirm button and the title are given, so the test checks that AppButton
            // still fires inside the NEON dialog.
            AppDialog(onDismissRequest = {}, confirmButton = { AppButton(onClick = { done = true }) { Text("Save") } },
                title = { Text("Daily limit") })
        }
        rule.onNodeWithText("Daily limit").assertExists()
        rule.onNodeWithText("Save").performClick()
        assertTrue(done)
    }
}
