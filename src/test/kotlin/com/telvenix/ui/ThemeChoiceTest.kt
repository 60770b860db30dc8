/*
 * Robolectric tests that host AppTheme in a bare ComponentActivity. The colors it provides through
 * LocalAppColors are captured into shown. The choice is changed through ThemeChoice with a Prefs
 * instance, and each test checks both the colors reaching composition and ThemePalette.style.
 */
package com.telvenix.ui

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.telvenix.data.Prefs
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.rules.ExternalResource
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Appearance: the chosen style reaches AppTheme, and paid styles need the unlock. */
@RunWith(RobolectricTestRunner::class)
class ThemeChoiceTest {
    // A bare ComponentActivity hosts the sheet; it is not in the app's manifest, so register it.
    @get:Rule(order = 0) val host = object : ExternalResource() {
        // Order 0 runs before the compose rule at order 1, so the activity is registered before
        // that rule launches it.
        override fun before() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<ComponentActivity>()

    private lateinit var prefs: Prefs
    private var shown: AppColors? = null

    @Before
    fun setUp() {
        prefs = Prefs(ApplicationProvider.getApplicationContext())
        // ThemeChoice keeps these values across tests, so they are cleared before setContent,
        // letting each test start with no choice and no unlock state.
        ThemeChoice.name.value = null
        ThemeChoice.unlocked.value = null
        rule.setContent { AppTheme { shown = LocalAppColors.current } }
    }

    @Test
    fun everyStyleCanBeChosenWhenUnlocked() {
        rule.runOnIdle { ThemeChoice.setUnlocked(prefs, true) }
        // Each entry of Themes is a triple (name, unused, colors). After each set, waitForIdle
        // lets AppTheme recompose before shown is compared; name serves as the failure message.
        for ((name, _, colors) in Themes) {
            rule.runOnIdle { ThemeChoice.set(prefs, name) }
            rule.waitForIdle()
            assertEquals(name, colors, shown)
            assertEquals(colors.style, ThemePalette.style)
        }
        // Every ThemeStyle entry must appear in Themes, so the loop above covered every style.
        assertEquals(ThemeStyle.entries.toSet(), Themes.map { it.third.style }.toSet())
        // The stored theme is the last name the loop set, so this expects Themes to end with
        // "industrial".
        assertEquals("industrial", prefs.theme)
    }

    @Test
    fun lockedPaidStyleFallsBackToItsFreeTwin() {
        // While locked, choosing "industrial" must show SandColors. Unlocking alone, without a new
        // set, must then switch the shown colors to IndustrialColors.
        rule.runOnIdle { ThemeChoice.setUnlocked(prefs, false); ThemeChoice.set(prefs, "industrial") }
        rule.waitForIdle()
        assertEquals(SandColors, shown)
        rule.runOnIdle { ThemeChoice.setUnlocked(prefs, true) }
        rule.waitForIdle()
        assertEquals(IndustrialColors, shown)
        assertEquals(ThemeStyle.INDUSTRIAL, ThemePalette.style)
    }
}
