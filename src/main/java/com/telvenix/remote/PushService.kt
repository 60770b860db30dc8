package com.telvenix.remote

import com.telvenix.service.Notifier
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Принимает пуш от Firebase и показывает его семейным уведомлением.
 * Сообщения без блока notification пропускаются.
 */
class PushService : FirebaseMessagingService() {

    /**
     * A refreshed token goes through the same role and demo checks.
     */
    override fun onNewToken(token: String) = Push.send(this, token)

    override fun onMessageReceived(message: RemoteMessage) {
        // Data-only messages are dropped. The "family_alarm" channel sets the alarm flag.
        val n = message.notification ?: return
        Notifier.family(this, n.title.orEmpty(), n.body.orEmpty(), n.channelId == "family_alarm",
            message.data.get("childId"), message.data.get("kind"))
    }
}
