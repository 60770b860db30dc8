/*
 * Registers this device's FCM token with the server. register checks that Firebase is set up,
 * fetches the token and hands it to send, which PushService also calls when the token changes.
 * send posts the token and the current language under the stored parent token, only for the parent
 * role and outside demo mode; failures are only logged.
 */
package com.telvenix.remote

import android.content.Context
import android.util.Log
import com.telvenix.data.Prefs
import com.telvenix.logic.Lang
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject

/** Регистрация FCM-токена родителя на сервере. */
object Push {

    private const val TAG = "Push"

    /** Есть ли в сборке Firebase. */
    fun available(ctx: Context) = FirebaseApp.getApps(ctx).isNotEmpty()

    fun register(ctx: Context) {
        if (!available(ctx)) {
            Log.i(TAG, "Firebase не подключён в этой сборке")
            return
        }
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token -> send(ctx, token) }
            .addOnFailureListener { e -> Log.w(TAG, "нет FCM-токена", e) }
    }

    /** Отдаёт токен серверу — только у родителя и не в демо-режиме. */
    internal fun send(ctx: Context, token: String) {
        val prefs = Prefs(ctx)
        // Without a stored parent token nothing is sent, whatever the role.
        val parent = prefs.parentToken ?: return
        if (prefs.role != "parent" || prefs.demoMode) return
        Thread {
            runCatching {
                Api.post("/push/register", parent, JSONObject().put("token", token).put("lang", Lang.current))
            }.onSuccess { Log.i(TAG, "токен для пушей передан серверу: $it") }
                .onFailure { Log.w(TAG, "не удалось передать токен", it) }
        }.start()
    }
}
