package com.telvenix.service

import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import com.telvenix.data.Prefs

/**
 * «Интернет выключен»: VPN без выхода наружу забирает весь трафик, пакеты не уходят.
 * Internet off: a VPN with no way out takes all traffic and drops it.
 */
class InternetOffVpn : VpnService() {
    private var tun: ParcelFileDescriptor? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == STOP) {
            close()
            stopSelf()
            return START_NOT_STICKY
        }
        if (tun == null) {
            tun = runCatching {
                Builder().setSession("Internet off")
                    .addAddress("10.111.0.1", 32)
                    .addRoute("0.0.0.0", 0)
                    .addAddress("fd00:111::1", 128)
                    .addRoute("::", 0)
                    .establish()
            }.getOrNull()
            if (tun != null) Prefs(this).vpnEverStarted = true
        }
        running = tun != null
        return START_STICKY
    }

    override fun onRevoke() {
        close()
        super.onRevoke()
    }

    override fun onDestroy() {
        close()
        super.onDestroy()
    }

    private fun close() {
        runCatching { tun?.close() }
        tun = null
        running = false
    }

    companion object {
        private const val STOP = "com.telvenix.vpn.STOP"
        @Volatile var running = false
            private set

        /** Включить или выключить отсечку интернета. Turns the cut on or off. */
        fun set(ctx: Context, on: Boolean) {
            if (on == running) return
            val i = Intent(ctx, InternetOffVpn::class.java)
            if (!on) i.action = STOP
            runCatching { ctx.startService(i) }
            if (!on) running = false
        }
    }
}
