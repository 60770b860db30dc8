package com.telvenix.remote

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The parent's phone in demo mode: DemoFamily and DemoParentTasks, no server. */
@RunWith(RobolectricTestRunner::class)
class DemoModeTest {
    @Test
    fun demoFamily() = runBlocking {
        assertEquals(3, DemoFamily.children.value.size)
        val code = DemoFamily.addChild("Zoe", "f", "f1", 2016, "")
        assertEquals("Zoe", DemoFamily.children.value.single { it.id == code.childId }.name)
        DemoFamily.simulatePairing(code)
        assertEquals(1, DemoFamily.children.value.single { it.id == code.childId }.devices.size)
        RemoteControlSettings(DemoFamily, code.childId).blockedApps = setOf("com.game")
        assertEquals(setOf("com.game"), DemoFamily.children.value.single { it.id == code.childId }.blockedApps)
        assertTrue(DemoFamily.premiumUntil.value > System.currentTimeMillis())
    }

    @Test
    fun demoTasks() = runBlocking {
        val s = DemoParentTasks.state("masha").value!!
        DemoParentTasks.approve("masha", s.toReview.single().id)
        assertEquals(s.balance + 20, DemoParentTasks.state("masha").value!!.balance)
        val req = s.pendingRequests.single()
        DemoParentTasks.decideRequest("masha", req.id, true)
        assertEquals("done", DemoParentTasks.state("masha").value!!.redemptions.single { it.id == req.id }.status)
    }
}
