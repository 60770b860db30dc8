package com.telvenix.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.telvenix.data.Prefs
import com.telvenix.remote.DemoFamily
import com.telvenix.remote.DemoParentTasks
import com.telvenix.remote.TaskDef
import com.telvenix.remote.TaskRun
import com.telvenix.remote.TasksState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The ANIME screens, fed as the app feeds them: Prefs on the child's phone, the demo family on the parent's. */
@RunWith(RobolectricTestRunner::class)
class AnimeScreensTest {
    @get:Rule val rule = createComposeRule()

    private val kid = Kid("Mia", "f", "fn2")
    private fun tasks(): TasksState = DemoParentTasks.state("masha").value!!

    @Test fun childHomeShowsTimeLeftAndAsksForTime() {
        var asked = false
        rule.setContent {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                AnimeHome(Prefs(RuntimeEnvironment.getApplication()), kid, tasks(), "1 h 20 min", "of 2 h", 0.3f,
                    {}, {}, {}, { asked = true }, {}, {})
            }
        }
        rule.onNodeWithText("1 h 20 min").assertExists()
        rule.onNodeWithText("Hi, Mia").assertExists()
        rule.onNodeWithText("More time").performScrollTo().performClick()
        assertTrue(asked)
    }

    @Test fun childTakesAJobFromTheBoard() {
        var taken: TaskDef? = null
        val s = tasks()
        rule.setContent {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                AnimeTasks(kid, s, {}, {}, {}, { taken = it }, {})
            }
        }
        rule.onAllNodesWithText("I'll try it")[0].performScrollTo().performClick()
        assertEquals(s.board.first().id, taken?.id)
    }

    @Test fun childShopBuysAReward() {
        var bought: String? = null
        rule.setContent {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                AnimeShop(Prefs(RuntimeEnvironment.getApplication()), kid, tasks(), {}, { bought = it.title }, {})
            }
        }
        rule.onAllNodesWithText("Choose")[0].performScrollTo().performClick()
        assertEquals("Park walk together", bought)
    }

    @Test fun parentFamilyWallListsTheDemoChildren() {
        var opened: String? = null
        val children = DemoFamily.children.value
        rule.setContent {
            AnimeFamilyBody(DemoFamily, children, true, null, emptyList(), true, { opened = it }, {}, {}, {}, { _, _ -> })
        }
        children.forEach { rule.onAllNodesWithText(it.name)[0].assertExists() }
        rule.onAllNodesWithText(children.first().name)[0].performClick()
        assertEquals(children.first().id, opened)
    }

    @Test fun parentApprovesASubmittedRun() {
        var approved: TaskRun? = null
        val child = DemoFamily.children.value.first { it.id == "masha" }
        val s = tasks()
        rule.setContent {
            AnimeParentTasks(DemoParentTasks, child, s, null, {}, { _, _ -> }, {}, {}, {}, {},
                { approved = it }, { _, _ -> }, { _, _ -> })
        }
        rule.onAllNodesWithText("Approve")[0].performScrollTo().performClick()
        assertEquals(s.toReview.first().id, approved?.id)
    }

    @Test fun blockScreenAsksToOpenTheApp() {
        var asked = false
        rule.setContent {
            AnimeBlock("app", "fn1", "f", 0, false, "", "21:00", "", "", "", "", "", true, true, false,
                "Call", emptyList(), "", {}, { asked = true }, {}, {}, {})
        }
        rule.onNodeWithText("App closed").assertExists()
        rule.onNodeWithText("Ask to open").performClick()
        assertTrue(asked)
    }
}
