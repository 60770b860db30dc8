package com.telvenix.ui

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import com.telvenix.data.DayPlan
import com.telvenix.data.DayType
import com.telvenix.data.Prefs
import com.telvenix.remote.ChildSync
import com.telvenix.remote.ChildTasks
import com.telvenix.remote.PanelStandIn
import com.telvenix.remote.RewardInput
import com.telvenix.remote.ServerFamily
import com.telvenix.remote.ServerParentTasks
import com.telvenix.remote.TaskInput
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream

/** The child's cabinet from MainActivity, its tasks and shop against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class CabinetTest {
    @get:Rule
    val rule = screenRule()

    private lateinit var childId: String
    private lateinit var tasks: ServerParentTasks
    private lateinit var repo: ServerFamily

    /** A child's phone paired with a family on the stand-in, with what the parent [prepares]. */
    private fun paired(prepare: suspend () -> Unit = {}): Prefs = runBlocking {
        // prepare runs after pairing, so anything the parent sets up already belongs to the paired
        // child.
        val prefs = ChildPhone.setUp()
        PanelStandIn.pointApp(ChildPhone.app)
        ServerFamily::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        repo = ServerFamily.get(ChildPhone.app)
        tasks = ServerParentTasks(repo)
        val code = repo.addChild("Ann", "f", "f1", 2015, "2015-03-14")
        childId = code.childId
        ChildSync.pair(ChildPhone.app, code.code)
        prepare()
        prefs
    }

    @Test
    fun homeShowsTheTimeLeftToday() {
        val prefs = ChildPhone.setUp()
        prefs.setPlan(DayType.WEEKDAY, DayPlan(limitMin = 95))
        // A 95-minute limit on both day types with 20 minutes used leaves 75 minutes, shown as "1
        // h 15 min".
        prefs.setPlan(DayType.WEEKEND, DayPlan(limitMin = 95))
        prefs.addUsage(20 * 60_000L)
        rule.launch("Left today")
        val layout = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult adds that text's layout to the list, which is then checked for a
        // single line with no width overflow.
        rule.onNodeWithText("1 h 15 min").performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layout) }
        assertTrue("one line inside the ring", layout.single().lineCount == 1 && !layout.single().didOverflowWidth)
        // This phone is not paired, so the hint text is matched by substring.
        rule.onNodeWithText("Tasks and the shop appear", substring = true).assertExists()
    }

    @Test
    fun takingAJobFromTheBoard() {
        paired { tasks.createTask(childId, TaskInput(kind = "offer", title = "Wash the car", points = 40, repeat = "once")) }
        rule.launch("Ann")
        rule.onNodeWithText("Tasks").performClick()
        rule.waitFor("Wash the car")
        rule.onNodeWithText("I'll do it").performClick()
        rule.until { assertEquals("Wash the car", ChildTasks.state.value!!.takenOffers.single().title) }
    }

    @Test
    fun aRewardBoughtAndApprovedAddsMinutesOnThePhone() {
        val prefs = paired {
            // One hundred points buy the 50-point reward. Once approved and refreshed, it adds 15
            // minutes to today's bonus.
            tasks.adjust(childId, 100, "test")
            tasks.saveReward(childId, null, RewardInput(title = "Extra time", kind = "minutes", minutes = 15, price = 50))
        }
        rule.launch("Ann")
        rule.onNodeWithText("Shop").performClick()
        rule.waitFor("Extra time")
        rule.onNodeWithText("Extra time").performClick()
        rule.onNodeWithText("Buy").performClick()
        // until returns the block's value, here the single pending request made by tapping Buy.
        val request = rule.until { ChildTasks.state.value!!.pendingRequests.single() }
        runBlocking { tasks.decideRequest(childId, request.id, true); ChildTasks.refresh(ChildPhone.app) }
        rule.until { assertEquals(15, prefs.bonusTodayMin) }
    }

    @Test
    fun theAskTimeExtraOpensTheDialogOnce() {
        paired()
        // EXTRA_ASK_TIME opens the ask-time dialog at launch, and askTime must already be back to
        // false while the dialog shows.
        val intent = Intent(ChildPhone.app, MainActivity::class.java).putExtra(MainActivity.EXTRA_ASK_TIME, true)
        rule.launch("Why? (optional)", intent)
        assertFalse(MainActivity.askTime.value)
        rule.onNodeWithText("Ask").performClick()
        // Tapping Ask sends a time request, which the parent sees after refreshing.
        rule.until { runBlocking { tasks.refresh(childId) }; assertTrue(tasks.state(childId).value!!.pendingRequests.single().isTimeRequest) }
    }

    @Test
    fun removePhotoBringsTheCartoonBackOnBothPhones() {
        // This encodes an 8×8 bitmap as PNG bytes to serve as the child's photo.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The photo is set from the child's side and the parent refreshed, so the avatar exists
        // before it is removed.
        val prefs = paired { ChildSync.setPhoto(ChildPhone.app, png.toByteArray()); repo.refresh() }
        assertNotNull(repo.avatar(childId))
        rule.launch("Ann")
        rule.onNodeWithText("Profile").performClick()
        rule.onNodeWithText("Avatar").performClick()
        rule.onNodeWithText("Remove photo").performClick()
        // Removing the photo clears the childPhoto flag and deletes the local file, and after a
        // refresh the parent has no avatar either.
        rule.until { assertFalse(prefs.childPhoto) }
        assertFalse(ChildSync.photoFile(ChildPhone.app).exists())
        runBlocking { repo.refresh() }
        assertNull(repo.avatar(childId))
    }

    @Test
    fun aChosenThemeChangesThePalette() {
        val prefs = paired()
        rule.launch("Ann")
        rule.onNodeWithText("Profile").performClick()
        rule.onNodeWithText("Appearance").performClick()
        rule.onNodeWithText("Light pink").performClick()
        rule.waitForIdle()
        // Picking "Light pink" stores "pink" right away. After OK the picker closes, so no node
        // shows that text.
        assertEquals("pink", prefs.theme)
        rule.onNodeWithText("OK").performClick()
        rule.waitForIdle()
        assertEquals(0, rule.onAllNodesWithText("Light pink").fetchSemanticsNodes().size)
    }

    companion object {
        @AfterClass @JvmStatic
        fun stop() = PanelStandIn.stop()
    }
}
