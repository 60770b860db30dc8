package com.telvenix.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.telvenix.R
import com.telvenix.logic.tr

/** Каналы и уведомления приложения: постоянное уведомление контроля и семейные пуши родителя. */
object Notifier {
    const val GUARD = "guard"
    const val FAMILY = "family"
    /** PushService считает пуш с этим каналом тревогой. */
    const val ALARM = "family_alarm"
    const val ONGOING_ID = 1
    // MainActivity and its EXTRA_CHILD / EXTRA_KIND, named here so that this file builds before ui/.
    private const val MAIN = "com.telvenix.ui.MainActivity"
    private const val EXTRA_CHILD = "childId"
    private const val EXTRA_KIND = "kind"

    fun createChannels(ctx: Context) {
        val nm = nm(ctx)
        nm.createNotificationChannel(NotificationChannel(GUARD,
            tr("Контроль", "Control", "Control"), NotificationManager.IMPORTANCE_LOW))
        nm.createNotificationChannel(NotificationChannel(FAMILY,
            tr("Семья", "Family", "Familia"), NotificationManager.IMPORTANCE_DEFAULT))
        nm.createNotificationChannel(NotificationChannel(ALARM,
            tr("Тревоги", "Alarms", "Alarmas"), NotificationManager.IMPORTANCE_HIGH))
    }

    /** Постоянное уведомление контроля с текущим статусом (его же показывает GuardService). */
    fun ongoing(ctx: Context, text: String): Notification =
        Notification.Builder(ctx, GUARD)
            .setSmallIcon(R.drawable.ic_minutly_symbol)
            .setContentTitle(text)
            .setOngoing(true)
            .setContentIntent(open(ctx, main(ctx), 0))
            .build()

    fun updateOngoing(ctx: Context, text: String) {
        nm(ctx).notify(ONGOING_ID, ongoing(ctx, text))
    }

    /** Уведомление родителю; нажатие открывает этого ребёнка (kind "decide" — решение). */
    fun family(ctx: Context, title: String, body: String, alarm: Boolean, childId: String?, kind: String?) {
        val i = main(ctx).putExtra(EXTRA_CHILD, childId).putExtra(EXTRA_KIND, kind)
        // Each push gets its own id, so several children's notices stay side by side.
        val id = (System.currentTimeMillis() % 1_000_000).toInt() + 2
        val n = Notification.Builder(ctx, if (alarm) ALARM else FAMILY)
            .setSmallIcon(R.drawable.ic_minutly_symbol)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(Notification.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setContentIntent(open(ctx, i, id))
            .build()
        nm(ctx).notify(id, n)
    }

    private fun main(ctx: Context) = Intent().setClassName(ctx, MAIN)

    private fun nm(ctx: Context) = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun open(ctx: Context, i: Intent, code: Int): PendingIntent =
        PendingIntent.getActivity(ctx, code, i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
}
