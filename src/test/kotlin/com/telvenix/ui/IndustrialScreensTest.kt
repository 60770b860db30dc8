/*
 * Renders each INDUSTRIAL composable on its own in a bare ComponentActivity, feeds it the demo
 * data, taps one control and checks that the matching callback fired with the expected value.
 * Child screens get DemoParentTasks' state for "masha" and a fixed Kid. The family body gets
 * DemoFamily's children. Every test builds a fresh activity through show, so no composition
 * carries over between tests. The rule from screenRule counts as idle only while no coroutine
 * worker is running a task.
 */
package com.telvenix.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.telvenix.data.Prefs
import com.telvenix.remote.DemoFamily
import com.telvenix.remote.DemoParentTasks
import com.telvenix.remote.Redemption
import com.telvenix.remote.TasksState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The INDUSTRIAL screens, fed with the demo family and demo tasks as the app feeds them. */
@RunWith(RobolectricTestRunner::class)
class IndustrialScreensTest {
    @get:Rule val rule = screenRule()

    /**
     * Fixed child passed to every child screen; the home test looks for the greeting built from
     * its name "Emma".
     */
    private val kid = Kid("Emma", "f", "f0")
    /**
     * Re-reads the demo state on each access, and `!!` fails the test at once if the demo has no
     * state for "masha". Tests that compare against the state copy it into a local first, so the
     * assertion checks the same snapshot the screen was given.
     */
    private val tasks: TasksState get() = DemoParentTasks.state("masha").value!!
    /**
     * A new Prefs over the application context on each access.
     */
    private val prefs get() = Prefs(ApplicationProvider.getApplicationContext())

    /** Screens that scroll by themselves are shown as they are; the others inside a scroll. */
    private fun show(scroll: Boolean = true, content: @Composable () -> Unit) {
        // setup() drives the activity to resumed before content is set. The empty compose rule
        // still finds this composition, so no activity rule is needed.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            // The scrollable Column gives performScrollTo a parent to scroll, so buttons below the
            // fold stay reachable; screens passed scroll = false keep their own layout.
            if (scroll) Column(Modifier.verticalScroll(rememberScrollState())) { content() } else content()
        }
    }

    /**
     * Scrolls before clicking so a control off screen can still be pressed; it fails unless
     * exactly one node carries the text.
     */
    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    @Test fun childHomeGreetsAndOpensTheShop() {
        var shop = 0
        // The arguments are positional; the eighth lambda is the shop callback, and one tap on "To
        // the shop" must raise shop from 0 to 1.
        show { IndustrialHome(prefs, kid, tasks, "1h 25m", null, 0.4f, {}, { shop++ }, {}, {}) }
        rule.onNodeWithText("Hi, Emma!").assertExists()
        tap("To the shop")
        assertEquals(1, shop)
    }

    @Test fun childTasksHandsInADuty() {
        val s = tasks
        var run: Long? = null
        show { IndustrialChildTasks(kid, s, { run = it.id }, {}, {}, {}) }
        rule.onNodeWithText("My duties").assertExists()
        rule.onNodeWithText("Do homework").assertExists()
        // Every duty has its own "Hand in" button, so the first one is taken; the id it reports
        // must belong to one of the duties in the snapshot s.
        rule.onAllNodes(androidx.compose.ui.test.hasText("Hand in"))[0].performScrollTo().performClick()
        assertTrue(run in s.todayDuties.map { it.id })
    }

    @Test fun childShopCancelsAPendingRequest() {
        val s = tasks
        var cancelled: Redemption? = null
        show {
            // The shop gets its cancel action from a composition local rather than a parameter, so
            // the test provides one that captures the Redemption.
            CompositionLocalProvider(LocalCancelRequest provides { r: Redemption -> cancelled = r }) {
                IndustrialShop(prefs, s, {}, {})
            }
        }
        rule.onNodeWithText("My requests").assertExists()
        tap("Cancel")
        // tap requires a single "Cancel" node, and the Redemption it reports must equal the first
        // pending one in the same snapshot.
        assertEquals(s.redemptions.first { it.status == "pending" }, cancelled)
    }

    @Test fun childProfileOpensAppearance() {
        var theme = 0
        show { IndustrialProfile(kid, tasks, "1h 25m", 0.4f, "35m", {}, { theme++ }, {}) }
        rule.onNodeWithText("Points balance").assertExists()
        tap("Appearance")
        assertEquals(1, theme)
    }

    @Test fun familyBodyOpensAChild() {
        val children = DemoFamily.children.value
        var opened: String? = null
        // Tapping the first child's name must report that child's id, not its name.
        show(false) { IndustrialFamilyBody(DemoFamily, children, true, null, emptyList(), true, { opened = it }, {}, {}, {}) }
        tap(children[0].name)
        assertEquals(children[0].id, opened)
    }

    @Test fun internetPanelTurnsInternetOff() {
        var off: Boolean? = null
        // Pressing "Turn off internet now" must pass true to the toggle callback.
        show { IndustrialInternet(false, false, null, { off = it }, {}, null) }
        tap("Turn off internet now")
        assertEquals(true, off)
    }

    @Test fun blockScreenAsksToOpenTheApp() {
        var asked = 0
        show(false) {
            IndustrialBlock("app", "YouTube", "", "", null, "This app is blocked", null, true, true, false, "Call",
                emptyList(), {}, { asked++ }, {}, {}, {})
        }
        rule.onNodeWithText("This app is blocked").assertExists()
        tap("Ask to open")
        assertEquals(1, asked)
    }

    @Test fun premiumSelectsAPlan() {
        var picked: String? = null
        // "m" is preselected, so tapping the "Year" label must report the id "y", not the label.
        val plans = listOf(IndPlan("m", "Month", "2 €", "month", null), IndPlan("y", "Year", "15 €", "year", "-40%"))
        show { IndustrialPremium(null, plans, "m", "Subscribe", true, null, null, false, false, { picked = it }, {}, {}) }
        tap("Year")
        assertEquals("y", picked)
    }
}
