package com.telvenix.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import com.telvenix.data.Prefs
import com.telvenix.logic.DeviceOwner
import com.telvenix.logic.Exempt
import com.telvenix.logic.Foreground
import com.telvenix.logic.Rules
import com.telvenix.logic.SchoolPlace
import com.telvenix.logic.Status
import com.telvenix.logic.Tamper
import com.telvenix.logic.Trail
import com.telvenix.logic.TrustedClock
import com.telvenix.logic.Verdict
import com.telvenix.logic.WifiPanel
import com.telvenix.logic.tr
import com.telvenix.remote.ChildSync
import com.telvenix.ui.BlockActivity
import com.telvenix.ui.PipCloser
import kotlin.math.abs

/**
 * Контроль на телефоне ребёнка: раз в секунду смотрит, что на экране, решает по [Rules],
 * закрывает запрещённое, считает время, следит за вмешательством, держит уведомление.
 * The child's phone guard: foreground app → Rules → block screen; usage count; tamper checks.
 */
class GuardService : Service() {
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var prefs: Prefs
    private lateinit var school: SchoolPlace
    private var lastTop: String? = null
    private var lastTickAt = 0L
    private var lastSyncAt = 0L
    private var shownText: String? = null

    private val tick = object : Runnable {
        override fun run() {
            check()
            handler.postDelayed(this, TICK_MS)
        }
    }

    // Системное время или зона сменились. The system clock or zone was changed.
    private val clockChanged = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            if (intent.action == Intent.ACTION_TIMEZONE_CHANGED) {
                val z = TrustedClock.checkZone(ctx, prefs.isParentActive())
                if (z != null && !z.accepted) Tamper.report(ctx, tr("Сменили часовой пояс: ${z.from} → ${z.to}", "The time zone was changed: ${z.from} → ${z.to}", "Se cambió la zona horaria: ${z.from} → ${z.to}"), kind = "zone")
            } else {
                // Скачок системных часов относительно доверенных / drift of the system clock from the trusted one.
                val drift = (System.currentTimeMillis() - wallAt) - (SystemClock.elapsedRealtime() - elapsedAt)
                if (wallAt != 0L && abs(drift) > 60_000L) {
                    TrustedClock.jumped(drift)
                    Tamper.report(ctx, tr("Переводили часы", "The clock was changed", "Se cambió la hora"), kind = "clock")
                }
            }
        }
    }
    private var wallAt = 0L
    private var elapsedAt = 0L

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        prefs = Prefs(this)
        school = SchoolPlace(this, prefs)
        shownText = Status.headline(prefs)
        startForeground(Notifier.ONGOING_ID, Notifier.ongoing(this, shownText!!))
        registerReceiver(clockChanged, IntentFilter().apply {
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        })
        DeviceOwner.apply(this)
        handler.post(tick)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        handler.removeCallbacks(tick)
        runCatching { unregisterReceiver(clockChanged) }
        school.stop()
        super.onDestroy()
    }

    /** Один шаг контроля. One guard step. */
    internal fun check() {
        if (prefs.role != "child") { stopSelf(); return }
        val now = TrustedClock.now()
        heartbeat(now)
        val interactive = getSystemService(PowerManager::class.java)?.isInteractive != false
        val screen = Foreground.screen(this)
        val top = screen.top
        if (top != null && top != lastTop) Trail.add(this, top)
        lastTop = top
        val counted = top != null && top != packageName && !Exempt.isExempt(this, top)
        // Время идёт, пока экран включён и наверху обычное приложение / usage counts while the screen is on.
        if (interactive && counted && lastTickAt != 0L) prefs.addUsage((now - lastTickAt).coerceIn(0, 2 * TICK_MS))
        lastTickAt = now
        wallAt = System.currentTimeMillis()
        elapsedAt = SystemClock.elapsedRealtime()

        if (interactive && counted && !WifiPanel.allows(top, screen.topClass)) {
            val v = verdict(top!!)
            if (v != Verdict.Allow) startActivity(BlockActivity.intent(this, v))
        }
        // Запрещённое в PiP или рядом на экране закрываем / a blocked app in PiP or split screen is closed.
        if (interactive && (screen.pip + screen.others).any { !Exempt.isExempt(this, it) && it != packageName && verdict(it) != Verdict.Allow })
            startActivity(PipCloser.intent(this))

        val text = Status.headline(prefs)
        if (text != shownText) { shownText = text; Notifier.updateOngoing(this, text) }
        school.sync()
        vpn()
        if (now - lastSyncAt >= SYNC_MS) {
            lastSyncAt = now
            Thread { runCatching { ChildSync.sync(applicationContext) } }.start()
        }
    }

    /** Пауза снимает только ограничения по времени / a working pause lifts only the time rules. */
    private fun verdict(pkg: String): Verdict {
        val v = Rules.evaluate(prefs, pkg)
        val timeBased = v == Verdict.School || v == Verdict.LimitReached || v == Verdict.OutsideSchedule
        return if (timeBased && Rules.pauseWorks(prefs)) Verdict.Allow else v
    }

    private fun heartbeat(now: Long) {
        val last = prefs.lastAliveAt
        // Контроль не работал дольше 5 минут / the guard was not running for over 5 minutes.
        if (last != 0L && now - last > GAP_MS)
            Tamper.report(this, tr("Контроль не работал ${(now - last) / 60_000} мин", "Control was off for ${(now - last) / 60_000} min", "El control estuvo apagado ${(now - last) / 60_000} min"), lockReason = Tamper.GAP, alarm = true)
        prefs.lastAliveAt = now
    }

    /** Интернет выключен или время вышло: VPN-заглушка забирает трафик. */
    private fun vpn() {
        val want = prefs.internetOff || (prefs.cutInternetWhenRestricted && Rules.timeRestricted(prefs) && !Rules.pauseWorks(prefs))
        val granted = VpnService.prepare(this) == null
        if (prefs.vpnEverStarted && !granted)
            Tamper.report(this, tr("Выключили VPN", "The VPN was turned off", "Se desactivó la VPN"), lockReason = Tamper.VPN, alarm = true)
        else if (granted && prefs.tamperLockReason == Tamper.VPN)
            Tamper.restored(this, Tamper.VPN, tr("VPN снова включён", "The VPN is back on", "La VPN vuelve a estar activa"))
        if (granted) InternetOffVpn.set(this, want)
    }

    companion object {
        private const val TICK_MS = 1_000L
        private const val SYNC_MS = 60_000L
        private const val GAP_MS = 5 * 60_000L

        /** Запускает контроль, если это телефон ребёнка с PIN. Starts the guard on a set-up child phone. */
        fun startIfReady(ctx: Context) {
            val prefs = Prefs(ctx)
            if (prefs.role != "child" || prefs.pinHash == null) return
            runCatching { ctx.startForegroundService(Intent(ctx, GuardService::class.java)) }
        }
    }
}
