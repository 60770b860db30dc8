package com.telvenix.remote

import android.app.Application
import com.telvenix.data.DayPlan
import com.telvenix.data.DayType
import com.telvenix.data.Prefs
import com.telvenix.logic.TrustedClock
import com.telvenix.logic.Diag
import com.telvenix.remote.PanelStandIn.eventually
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CyclicBarrier
import kotlin.concurrent.thread
import java.io.File

/** Server mode end to end: the parent's ServerFamily / ServerParentTasks and the child's
 *  ChildSync / ChildTasks in one test phone, against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class ServerModeTest {
    private lateinit var app: Application
    private lateinit var repo: ServerFamily
    private lateinit var tasks: ServerParentTasks
    /**
     * This is a getter, so each read builds a new Prefs over the same app storage instead of
     * keeping an object from an earlier test.
     */
    private val prefs get() = Prefs(app)

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        PanelStandIn.pointApp(app)
        ServerFamily::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // ChildTasks keeps its state in a shared flow that outlives a test, so it is cleared to
        // stop one test's tasks from showing up in the next.
        ChildTasks.state.value = null
        repo = ServerFamily.get(app)
        tasks = ServerParentTasks(repo)
    }

    /**
     * single() asserts that the family has exactly one child, which holds after one call to
     * paired().
     */
    private fun child() = repo.children.value.single()

    /** The parent adds a child; this phone pairs as that child. */
    private fun paired(): String = runBlocking {
        val code = repo.addChild("Ann", "f", "f1", 2015, "2015-03-14")
        assertEquals("Ann", ChildSync.pair(app, code.code))
        code.childId
    }

    @Test
    fun pairThenDisconnect() = runBlocking {
        paired()
        repo.refresh()
        assertEquals(1, child().devices.size)
        // Moving the token into disconnectToken stands for the child leaving. flushDisconnect
        // sends it, which is why the device list ends empty and disconnectToken ends null.
        prefs.disconnectToken = prefs.deviceToken
        prefs.deviceToken = null
        ChildSync.flushDisconnect(app)
        repo.refresh()
        assertEquals(0, child().devices.size)
        assertNull(prefs.disconnectToken)
    }

    @Test
    fun unknownCodeIsRefused() {
        val e = runCatching { ChildSync.pair(app, "000000") }.exceptionOrNull() as ApiException
        assertEquals(404, e.code)
        assertNull(prefs.deviceToken)
    }

    @Test
    fun parentSettingsReachTheChild() = runBlocking {
        val id = paired()
        repo.refresh()
        RemoteControlSettings(repo, id).apply {
            blockedApps = setOf("com.game"); setPlan(DayType.WEEKDAY, DayPlan(limitMin = 45)); addBonus(20)
        }
        eventually { ChildSync.sync(app); assertEquals(20, prefs.bonusTodayMin) }
        assertEquals(setOf("com.game"), prefs.blockedApps)
        assertEquals(45, prefs.plan(DayType.WEEKDAY).limitMin)
    }

    @Test
    fun settingsSentWhileOfflineAreResent() = runBlocking {
        val id = paired()
        repo.refresh()
        // With the API unreachable, sending the setting fails, so the setting has to be kept and
        // sent again later.
        Api.base = "http://127.0.0.1:1/api/v1"
        RemoteControlSettings(repo, id).internetOff = true
        // The sleep gives the failed send time to happen while the address is still unreachable.
        Thread.sleep(500)
        Api.base = PanelStandIn.base
        eventually { ChildSync.sync(app); assertTrue(prefs.internetOff) }
    }

    @Test
    fun eventsWaitWhileOffline() = runBlocking {
        paired()
        // While offline, the event and the diagnostics report are kept in prefs.outbox instead of
        // being sent.
        Api.base = "http://127.0.0.1:1/api/v1"
        ChildSync.sendEvent(app, "Device admin was removed", true)
        Diag.send(app, "crash", "boom")
        Thread.sleep(500)
        assertTrue(prefs.outbox!!.contains("Device admin was removed"))
        assertTrue(prefs.outbox!!.contains("\"app\":88689"))   // the diagnostics carry this build's versionCode
        Api.base = PanelStandIn.base
        ChildSync.sync(app)
        repo.refresh()
        assertTrue(repo.events.value.any { it.text.endsWith("Device admin was removed") })
        assertEquals("[]", prefs.outbox)
    }

    @Test
    fun childReportAndEventsReachTheParent() = runBlocking {
        paired()
        // Thirty minutes of use here must reach the parent's child record as usedTodayMs, together
        // with a seven-day history and a report time.
        prefs.addUsage(30 * 60_000L)
        ChildSync.sendEvent(app, "VPN was turned off", true)
        eventually {
            ChildSync.sync(app)
            // The parent is refreshed on every retry so that newly arrived events become visible.
            runBlocking { repo.refresh() }
            assertTrue(repo.events.value.any { it.alarm && it.text.endsWith("VPN was turned off") })
        }
        assertEquals(30 * 60_000L, child().usedTodayMs)
        assertEquals(7, child().days.size)
        assertTrue(child().reportAt > 0)
    }

    @Test
    fun profileAndPhotoReachTheChild() = runBlocking {   // the number typed in parent mode stays
        // The phone number is set before pairing and must still be there after the profile sync.
        prefs.parentPhone = "+15550100"
        val id = paired()
        repo.refresh()
        repo.updateProfile(id, "Anna", "f", "f2", 2015, "2015-03-14")
        repo.setAvatar(id, byteArrayOf(1, 2, 3))
        eventually {
            ChildSync.sync(app)
            assertTrue(ChildSync.photoFile(app).readBytes().contentEquals(byteArrayOf(1, 2, 3)))
        }
        assertEquals("Anna", prefs.pairedChildName)
        assertEquals("f2", prefs.childAvatar)
        assertEquals("+15550100", prefs.parentPhone)
    }

    @Test
    fun approvedRunGivesPoints() = runBlocking {
        val id = paired()
        tasks.createTask(id, TaskInput(title = "Dishes", points = 10))
        ChildSync.sync(app)   // the tasks revision moved: the child's phone fetches its tasks
        // Online, submit returns false. In offlineShowsProblemAndQueuesSubmit it returns true
        // while the submit is only queued.
        assertFalse(ChildTasks.submit(app, ChildTasks.state.value!!.todayDuties.single().id, null))
        tasks.refresh(id)
        tasks.approve(id, tasks.state(id).value!!.toReview.single().id)
        ChildTasks.refresh(app)
        assertEquals(10, ChildTasks.state.value!!.balance)
    }

    @Test
    fun approvedPurchaseAddsMinutes() = runBlocking {
        val id = paired()
        // Worked numbers: a 50-point gift and a 40-point reward leave a balance of 10 and add 15
        // minutes once approved. Cancelling restores 50 points and 0 minutes.
        tasks.adjust(id, 50, "gift")
        tasks.saveReward(id, null, RewardInput(kind = "minutes", minutes = 15, price = 40))
        ChildTasks.refresh(app)
        ChildTasks.buy(app, ChildTasks.state.value!!.rewards.single().id)
        tasks.refresh(id)
        tasks.decideRequest(id, tasks.state(id).value!!.pendingRequests.single().id, true)
        ChildTasks.refresh(app)
        assertEquals(10, ChildTasks.state.value!!.balance)
        assertEquals(15, prefs.bonusTodayMin)
        // The parent cancels it: points back, minutes taken back once.
        tasks.cancelPurchase(id, tasks.state(id).value!!.redemptions.single().id)
        ChildTasks.refresh(app)
        // The second refresh checks that reading the cancelled purchase again does not take the 15
        // minutes off a second time.
        ChildTasks.refresh(app)
        assertEquals(50, ChildTasks.state.value!!.balance)
        assertEquals(0, prefs.bonusTodayMin)
    }

    @Test
    fun twoSavesAtOnceApplyARewardOnce() {   // the cabinet's refresh and GuardService's sync loop together
        // Each of the 100 rounds builds a state with one done 5-minute redemption dated today and
        // a new id. A barrier releases two threads to apply it at the same moment. Applying each
        // id once gives 100 × 5 = 500 minutes; a double apply would go above that.
        val today = TrustedClock.today().toString()
        for (id in 1..100) {
            val s = TasksState.parse(JSONObject("""{"today":"$today","redemptions":[{"id":$id,"rewardId":1,"kind":"minutes",
                "minutes":5,"status":"done","date":"$today"}]}"""))
            val start = CyclicBarrier(2)
            // Each thread builds its own Prefs, so the two threads share only the stored values.
            List(2) { thread { start.await(); ChildTasks.applyRewards(app, Prefs(app), s) } }.forEach { it.join() }
        }
        assertEquals(500, prefs.bonusTodayMin)
    }

    @Test
    fun approvedRequestsGiveTimeAndApp() = runBlocking {
        val id = paired()
        ChildTasks.askTime(app, 20)
        ChildTasks.askApp(app, "com.game", "Game", 30)
        tasks.refresh(id)
        // Both the 20-minute request and the app request are approved, then a single child refresh
        // applies both.
        tasks.state(id).value!!.pendingRequests.forEach { tasks.decideRequest(id, it.id, true) }
        ChildTasks.refresh(app)
        assertEquals(20, prefs.bonusTodayMin)
        assertTrue(prefs.unlockedNow("com.game"))
    }

    @Test
    fun promoCodeIsRefused() = runBlocking {   // billing answers unpaid
        repo.refresh()
        val e = runCatching { repo.redeemPromo("FREE") }.exceptionOrNull() as ApiException
        assertEquals(404, e.code)
        // premiumUntil stays 0 because the refused code grants nothing.
        assertEquals(0L, repo.premiumUntil.value)
    }

    @Test
    fun unauthorisedMakesANewFamily() = runBlocking {
        prefs.parentToken = "stale"
        repo.refresh()
        assertTrue(repo.loaded.value)
        assertNotEquals("stale", prefs.parentToken)
        assertNull(repo.problem.value)
    }

    @Test
    fun offlineShowsProblemAndQueuesSubmit() = runBlocking {
        val id = paired()
        tasks.createTask(id, TaskInput(title = "Dishes", points = 10))
        ChildTasks.refresh(app)
        val run = ChildTasks.state.value!!.todayDuties.single().id
        Api.base = "http://127.0.0.1:1/api/v1"
        repo.refresh()
        assertNotNull(repo.problem.value)
        assertTrue(ChildTasks.submit(app, run, null))
        assertEquals("submitted", ChildTasks.state.value!!.runs.single { it.id == run }.status)
        Api.base = PanelStandIn.base
        ChildTasks.flushSubmits(app)
        tasks.refresh(id)
        assertEquals(run, tasks.state(id).value!!.toReview.single().id)
        repo.refresh()
        // A successful refresh clears the problem set by the failed one.
        assertNull(repo.problem.value)
    }

    @Test
    fun pushTokenRegistered() {
        // The phone is a parent and has refreshed before the token is sent. The test then waits
        // for the success line under the "Push" log tag.
        prefs.role = "parent"
        runBlocking { repo.refresh() }
        Push.send(app, "fcm-token")
        eventually { assertTrue(ShadowLog.getLogsForTag("Push").any { it.msg.contains("передан серверу") }) }
    }

    @Test
    fun versionCheck() = runBlocking {   // nothing published
        Updater.check()
        // With nothing published, check settles on Latest.
        assertEquals(Updater.State.Latest, Updater.state.value)
    }

    @Test
    fun newerVersionIsDownloadedToTheInstaller() = runBlocking {
        // Two hundred thousand bytes in a repeating pattern give a download that can be compared
        // byte for byte.
        val apk = File.createTempFile("published", ".apk").apply { writeBytes(ByteArray(200_000) { it.toByte() }) }
        PanelStandIn.pointApp(app, apk.path, "88690")
        Updater.check()
        assertEquals(Updater.State.Available(88690, "stand-in"), Updater.state.value)
        // Allowing installs lets update go on to the installer. It ends in Installing, with the
        // file copied to cacheDir/update.apk and one installer session for the app package.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        Updater.update(app)
        assertEquals(Updater.State.Installing, Updater.state.value)
        assertTrue(File(app.cacheDir, "update.apk").readBytes().contentEquals(apk.readBytes()))
        assertEquals("com.telvenix", app.packageManager.packageInstaller.allSessions.single().appPackageName)
    }

    companion object {
        @JvmStatic @AfterClass fun stopPanel() = PanelStandIn.stop()
    }
}
