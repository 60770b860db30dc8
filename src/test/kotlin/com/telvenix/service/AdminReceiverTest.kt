/*
 * Calls AdminReceiver.onReceive directly with the device-admin disabled and enabled actions, then
 * checks Prefs and the activity that was started. On a child's phone, losing admin sets tamperLock
 * with reason "admin" and opens BlockActivity with reason "tamper", and getting admin back clears
 * the lock. On a parent's phone the same broadcast sets no lock and starts nothing.
 */
package com.telvenix.service

import android.app.Application
import android.app.admin.DeviceAdminReceiver
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.telvenix.data.Pin
import com.telvenix.data.Prefs
import com.telvenix.receiver.AdminReceiver
import com.telvenix.ui.BlockActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Device admin taken away on the child's phone locks it; given back, the lock lifts. */
@RunWith(RobolectricTestRunner::class)
class AdminReceiverTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = Prefs(app)

    /**
     * The receiver is invoked directly rather than through broadcast delivery, with an Intent
     * carrying only the action.
     */
    private fun admin(action: String) = AdminReceiver().onReceive(app, Intent(action))

    @Test fun adminRemovedLocksTheChildPhone() {
        // A PIN and the child role are set first, as on a child's phone that has been set up.
        Pin.set(prefs, "1234")
        prefs.role = "child"
        admin(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED)
        assertTrue(prefs.tamperLock)
        assertEquals("admin", prefs.tamperLockReason)
        val block = shadowOf(app).nextStartedActivity
        assertEquals(BlockActivity::class.java.name, block.component!!.className)
        assertEquals("tamper", block.getStringExtra("reason"))
        admin(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED)
        assertFalse(prefs.tamperLock)
    }

    @Test fun parentPhoneIsLeftAlone() {
        prefs.role = "parent"
        admin(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED)
        assertFalse(prefs.tamperLock)
        // A null result means no activity was started at all.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
