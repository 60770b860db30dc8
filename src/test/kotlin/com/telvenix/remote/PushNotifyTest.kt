/*
 * Checks that a push handed to PushService is posted as exactly one notification on the family
 * alarm channel, and that tapping it opens MainActivity for the child and kind named in the push
 * data. The channel has to exist before the push arrives, so the test reads it from
 * NotificationManager first. Robolectric's shadows then give access to the posted notification and
 * to the intent saved inside its PendingIntent.
 */
package com.telvenix.remote

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.telvenix.service.Notifier
import com.telvenix.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A push becomes a family notification that opens that child. */
@RunWith(RobolectricTestRunner::class)
class PushNotifyTest {
    @Test
    fun pushOpensTheChild() {
        val app = RuntimeEnvironment.getApplication()
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // This lookup runs before any push is handled, so it relies on the app having already
        // created the "family_alarm" channel, whose id must equal Notifier.ALARM.
        assertEquals(Notifier.ALARM, nm.getNotificationChannel("family_alarm").id)
        val push = RemoteMessage(Bundle().apply {
            // The gcm.n.* keys form the notification part of the FCM message, while childId and
            // kind are plain data keys that the tap intent is expected to carry through.
            putString("gcm.n.e", "1"); putString("gcm.n.title", "Ann"); putString("gcm.n.body", "asks for 30 min")
            putString("gcm.n.android_channel_id", "family_alarm"); putString("childId", "c7"); putString("kind", "decide")
        })
        Robolectric.buildService(PushService::class.java).create().get().onMessageReceived(push)
        // single() fails if the push posted no notification or more than one.
        val n = shadowOf(nm).allNotifications.single()
        assertEquals("family_alarm", n.channelId)
        val open = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals("c7", open.getStringExtra(MainActivity.EXTRA_CHILD))
        assertEquals("decide", open.getStringExtra(MainActivity.EXTRA_KIND))
    }
}
