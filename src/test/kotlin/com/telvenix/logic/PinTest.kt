package com.telvenix.logic

import androidx.test.core.app.ApplicationProvider
import com.telvenix.data.Pin
import com.telvenix.data.Prefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The parent PIN, and its lockout after five wrong tries. */
@RunWith(RobolectricTestRunner::class)
class PinTest {
    private val prefs = Prefs(ApplicationProvider.getApplicationContext())

    @Test fun pinChecksAndLocksAfterFiveMisses() {
        assertEquals(Pin.Result.WRONG, Pin.check(prefs, "1234"))
        Pin.set(prefs, "1234")
        assertEquals(Pin.Result.OK, Pin.check(prefs, "1234"))
        repeat(4) { assertEquals(Pin.Result.WRONG, Pin.check(prefs, "0000")) }
        assertEquals(Pin.Result.LOCKED, Pin.check(prefs, "0000"))
        assertEquals(Pin.Result.LOCKED, Pin.check(prefs, "1234"))
        prefs.pinLockedUntil = 0
        assertEquals(Pin.Result.OK, Pin.check(prefs, "1234"))
    }
}
