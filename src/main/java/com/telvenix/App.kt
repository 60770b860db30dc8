/*
 * Initializes the language and clock helpers at startup, lets debug builds point the API at an
 * http-prefixed URL read from the api_base file in app storage, then creates notification
 * channels.
 */
package com.telvenix

import android.app.Application
import com.telvenix.logic.Lang
import com.telvenix.logic.TrustedClock
import com.telvenix.remote.Api
import com.telvenix.service.Notifier
import java.io.File

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Lang.init(this)
        TrustedClock.init(this)
        // Debug-сборка: адрес API можно переопределить файлом api_base
        if (BuildConfig.DEBUG) {
            val f = File(filesDir, "api_base")
            if (f.exists()) f.readText().trim().takeIf { it.startsWith("http") }?.let { Api.base = it }
        }
        Notifier.createChannels(this)
    }
}
