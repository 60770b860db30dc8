package com.telvenix.remote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Принимает результат установки обновления от PackageInstaller и передаёт его в [Updater]. */
class UpdateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = Updater.onResult(context, intent)
}
