package com.telvenix.ui

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.telvenix.data.Prefs
import com.telvenix.remote.TasksState
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.util.Locale

/** The WORLD child screens and the BOARD PIN dialog and nav, fed as the app feeds them. */
@RunWith(RobolectricTestRunner::class)
class WorldBoardScreensTest {
    private val ctx get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    // A bare ComponentActivity hosts the screens; it is not in the app's manifest, so register it.
    @get:Rule(order = 0)
    val host = object : ExternalResource() {
        override fun before() {
            Locale.setDefault(Locale.US)
            shadowOf(ctx.packageManager).addActivityIfNotPresent(ComponentName(ctx, ComponentActivity::class.java))
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val today = LocalDate.now().toString()
    private val state = TasksState.parse(JSONObject("""{
        "today":"$today","balance":50,"earned":70,"spent":20,"streak":2,
        "config":{"maxTaken":2,"timeCapMin":0},
        "tasks":[{"id":10,"kind":"duty","title":"Read a book","points":5},
                 {"id":11,"kind":"offer","title":"Wash the dishes","points":8,"onBoard":true,"takeHours":2}],
        "runs":[{"id":1,"taskId":10,"kind":"duty","title":"Read a book","date":"$today","status":"todo","points":5}],
        "rewards":[{"id":7,"kind":"custom","title":"Pizza night","price":10}]
    }"""))
    private val kid = Kid("Masha", "f", "f1")

    private fun show(colors: AppColors = WorldColors, content: @Composable () -> Unit) = rule.setContent {
        AppTheme(colors) { Column(Modifier.verticalScroll(rememberScrollState())) { content() } }
    }

    @Test
    fun worldHomeShowsTimeAndOpensShop() {
        var shop = 0
        show { WorldHome(Prefs(ctx), kid, state, "1 h 20 min", null, {}, { shop++ }, {}, {}) }
        rule.onNodeWithText("Masha").assertExists()
        rule.onNodeWithText("1 h 20 min").assertExists()
        rule.onNodeWithText("Read a book").assertExists()
        rule.onNodeWithText("To the shop").performClick()
        assertEquals(1, shop)
    }

    @Test
    fun worldTasksTakesAJobAndFilters() {
        var taken = 0L
        show { WorldTasks(state, kid.gender, {}, {}, { taken = it.id }, {}) }
        rule.onNodeWithText("Wash the dishes").assertExists()
        rule.onNodeWithText("I'll do it").performClick()
        assertEquals(11L, taken)
        rule.onNodeWithText("In review").performClick()
        rule.onNodeWithText("Nothing is waiting for review.").assertExists()
    }

    @Test
    fun worldShopAsksForARewardAndSetsAGoal() {
        var bought = 0L
        var goal = 0L
        show { WorldShop(Prefs(ctx), state, { bought = it.id }, { goal = it.id }) }
        rule.onNodeWithText("Pizza night").assertExists()
        rule.onNodeWithText("Ask for it").performClick()
        rule.onNodeWithText("save for this").performClick()
        assertEquals(7L, bought)
        assertEquals(7L, goal)
    }

    @Test
    fun worldProfileOpensAppearance() {
        var theme = 0
        show { WorldProfile(kid, state, "1 h", 0.5f, "40 min", {}, { theme++ }, {}) }
        rule.onNodeWithText("Used 40 min").assertExists()
        rule.onNodeWithText("Appearance").performClick()
        assertEquals(1, theme)
    }

    @Test
    fun boardPinDialogCancelsAndNavSelects() {
        var dismissed = 0
        var tab = -1
        show(BoardColors) {
            FbChildNav(0, "f") { tab = it }
            BoardPinDialog("Parent mode", Prefs(ctx), { dismissed++ }, {})
        }
        rule.onNodeWithText("Parent PIN").assertExists()
        rule.onNodeWithText("Cancel").performClick()
        assertEquals(1, dismissed)
        rule.onNodeWithText("Shop").performClick()
        assertEquals(2, tab)
    }
}
