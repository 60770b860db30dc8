package com.telvenix.logic

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.telvenix.data.Prefs

/**
 * Фоновое отслеживание позиции ради «В школе по геолокации»: слушатели LocationManager работают
 * только пока это нужно (режим включён, точка задана, премиум, разрешение есть).
 * Обновления раз в 60с/25м; если network и gps выключены — passive-провайдер.
 */
class SchoolPlace(private val ctx: Context, private val prefs: Prefs) {

    private val lm = ctx.getSystemService(LocationManager::class.java)
    private var listening = false
    private val listener = LocationListener { onLocation(it) }

    /** Включает или выключает слушание в соответствии с текущими настройками. */
    fun sync() {
        val s = prefs.school
        val want = s.enabled && s.byPlace && s.hasPlace &&
            prefs.familyPremium && Perms.location(ctx) && lm != null
        // Returning when nothing changed keeps repeated sync calls from registering the same
        // listener again.
        if (want == listening) return
        if (want) {
            for (p in providers()) {
                // Each provider call is wrapped on its own, so a failing provider does not keep
                // the others from being registered.
                runCatching { lm!!.requestLocationUpdates(p, 60_000, 25f, listener, Looper.getMainLooper()) }
                // Сразу отдаём последнюю знакомую позицию — не ждать первого апдейта.
                runCatching { lm!!.getLastKnownLocation(p)?.let(::onLocation) }
            }
        } else {
            runCatching { lm?.removeUpdates(listener) }
            // Clearing atSchool when listening stops keeps a position from an earlier fix from
            // holding school mode on.
            prefs.atSchool = false
        }
        listening = want
    }

    fun stop() {
        // Unlike sync, stop leaves atSchool as it is.
        if (listening) runCatching { lm?.removeUpdates(listener) }
        listening = false
    }

    private fun providers(): List<String> {
        val real = listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
            .filter { runCatching { lm!!.isProviderEnabled(it) }.getOrDefault(false) }
        return real.ifEmpty { listOf(LocationManager.PASSIVE_PROVIDER) }
    }

    private fun onLocation(loc: Location) {
        val s = prefs.school
        // With no stored school point, a fix changes nothing.
        val lat = s.lat ?: return; val lon = s.lon ?: return
        val dist = FloatArray(1)
        Location.distanceBetween(loc.latitude, loc.longitude, lat, lon, dist)
        // Гистерезис против дребезга: уже в школе — остаёмся до радиуса + 50 м + точность;
        // чтобы войти — нужно быть в пределах радиуса + половина точности (точность не больше 100 м).
        val slack = loc.accuracy.coerceAtMost(100f)
        // Worked numbers: with a 200 m radius and 40 m accuracy, a fix enters at 220 m or less and
        // leaves only beyond 290 m. Accuracy of 300 m counts as 100, so the enter distance is 250
        // m and the stay distance is 350 m.
        prefs.atSchool = if (prefs.atSchool) dist[0] <= s.radiusM + 50 + slack
            else dist[0] <= s.radiusM + slack / 2
    }
}
