package com.telvenix.data

import android.app.usage.UsageEvents

/**
 * Отрезки переднего плана из UsageEvents: (пакет, начало, конец).
 * Foreground spans of each package; a span still open is closed at [end].
 */
object ForegroundSpans {

    fun collect(events: UsageEvents, end: Long): List<Triple<String, Long, Long>> {
        val out = ArrayList<Triple<String, Long, Long>>()
        var pkg: String? = null
        var since = 0L
        val e = UsageEvents.Event()
        fun close(at: Long) {
            pkg?.let { if (at > since) out += Triple(it, since, at) }
            pkg = null
        }
        while (events.hasNextEvent()) {
            events.getNextEvent(e)
            when (e.eventType) {
                UsageEvents.Event.ACTIVITY_RESUMED -> if (e.packageName != pkg) { close(e.timeStamp); pkg = e.packageName; since = e.timeStamp }
                UsageEvents.Event.ACTIVITY_PAUSED, STOPPED -> if (e.packageName == pkg) close(e.timeStamp)
                SCREEN_OFF, SHUTDOWN -> close(e.timeStamp)
            }
        }
        close(end)
        return out
    }

    // Event types, as in logic/Foreground.
    private const val STOPPED = UsageEvents.Event.ACTIVITY_STOPPED
    private const val SCREEN_OFF = UsageEvents.Event.SCREEN_NON_INTERACTIVE
    private const val SHUTDOWN = UsageEvents.Event.DEVICE_SHUTDOWN
}
