/*
 * Builds the text and small state values that the task screens show. It covers the streak row's
 * dot states, weekday abbreviations, reward captions, short durations, local deadline clocks and
 * error lines. Each wording passes Russian, English and Spanish variants to tr, and its pick is
 * not shown. Only the streak dot reads shared state: a TasksState's streak count and its
 * streakPending set.
 */
package com.telvenix.remote

import com.telvenix.logic.formatClock
import com.telvenix.logic.tr
import java.time.Instant
import java.time.ZoneId
import kotlin.math.min
import org.json.JSONObject

// ─────────── Formatting ───────────

/** State of one column of the streak row: 0 not reached, 1 done, 2 pending. */
fun TasksState.streakDot(i: Int, n: Int): Int {
    // The streak is capped at the row width n, so with streak 10 and n 7 all seven columns count
    // as reached.
    val filled = min(streak, n)
    return when {
        i >= filled -> 0                       // not reached
        // Pending offsets count back from the newest filled column: with filled 5, column 4 checks
        // offset 0 and column 0 checks offset 4.
        streakPending.contains(filled - 1 - i) -> 2  // pending
        else -> 1                              // done
    }
}

/**
 * Days 1 to 6 map to Monday through Saturday, and every other value, including 7 or an
 * out-of-range number, falls to Sunday.
 */
fun dayShort(isoDay: Int): String = when (isoDay) {
    1 -> tr("пн", "Mon", "lu")
    2 -> tr("вт", "Tue", "ma")
    3 -> tr("ср", "Wed", "mi")
    4 -> tr("чт", "Thu", "ju")
    5 -> tr("пт", "Fri", "vi")
    6 -> tr("сб", "Sat", "sá")
    else -> tr("вс", "Sun", "do")
}

/** Reward caption, e.g. "Игра на 30 мин". */
fun timeLabel(kind: String, minutes: Int): String {
    val dur = when {
        // Only whole hours switch to hours: 120 gives "2 h", 90 gives "90 min", and 0 gives "0 h".
        minutes % 60 == 0 -> tr("${minutes / 60} ч", "${minutes / 60} h", "${minutes / 60} h")
        else -> tr("$minutes мин", "$minutes min", "$minutes min")
    }
    // Any kind not listed gets the bare duration with no prefix.
    return when (kind) {
        "unlock" -> tr("Игра на $dur", "Game for $dur", "Juego $dur")
        "bedtime" -> tr("Отбой +$dur", "Bedtime +$dur", "Dormir +$dur")
        "pause" -> tr("Свобода на $dur", "Free for $dur", "Libre $dur")
        "minutes" -> "+$dur"
        else -> dur
    }
}

/** Short duration text in days, hours or minutes. */
fun durationShort(min: Int): String = when {
    // Branch order decides the unit: 2880 gives "2 d", 1500 gives "25 h", 90 gives "1 h 30 min",
    // 60 gives "1 h" and 45 gives "45 min".
    min >= 1440 && min % 1440 == 0 -> tr("${min / 1440} дн", "${min / 1440} d", "${min / 1440} d")
    min >= 60 && min % 60 == 0 -> tr("${min / 60} ч", "${min / 60} h", "${min / 60} h")
    min > 60 -> tr("${min / 60} ч ${min % 60} мин", "${min / 60} h ${min % 60} min", "${min / 60} h ${min % 60} min")
    else -> tr("$min мин", "$min min", "$min min")
}

/** Local wall clock for an epoch (ms) deadline. */
fun clockAt(ms: Long): String {
    // Uses the device's current zone, so the same deadline can show different clocks on different
    // devices.
    val t = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalTime()
    return formatClock(t.hour * 60 + t.minute)
}

/** Map a failed call to a kid-facing line. */
fun tasksError(e: Throwable): String {
    // Anything that is not an ApiException gets -1, which matches neither code branch and adds no
    // code suffix.
    val code = (e as? ApiException)?.code ?: -1
    // The message is read as a JSON body; a null or non-JSON message leaves detail empty, so the
    // generic line is used.
    val detail = runCatching { JSONObject(e.message ?: "").optString("detail") }.getOrDefault("")
    return when {
        // The code checks come before the detail checks, so a 402 shows the points line whatever
        // its detail is.
        code == 0 -> tr("Нет связи с сервером", "No connection to the server", "Sin conexión con el servidor")
        code == 402 -> tr("Не хватает баллов", "Not enough points", "No hay suficientes puntos")
        detail == "daily time cap" -> tr("На сегодня время за баллы уже куплено", "You've bought all the time allowed today", "Ya compraste todo el tiempo permitido hoy")
        detail == "too many taken" -> tr("Сначала сдай или брось взятые подработки", "Finish or drop the jobs you've taken first", "Primero entrega o deja los trabajos que tienes")
        detail == "already taken" -> tr("Эту подработку уже взяли", "This job is already taken", "Este trabajo ya está cogido")
        detail == "offer expired" -> tr("Подработка уже снята с доски", "This job is no longer on the board", "Este trabajo ya no está en el tablero")
        detail == "photo required" -> tr("Нужно фото", "A photo is needed", "Hace falta una foto")
        detail == "already asked" -> tr("Ты уже попросил(а) — ждём ответа родителя", "You've already asked — waiting for the parent", "Ya lo pediste: esperando a los padres")
        detail == "not active" -> tr("Это задание уже нельзя сдать", "This task can't be handed in anymore", "Esta tarea ya no se puede entregar")
        detail == "same price" -> tr("Это та же цена", "That's the same price", "Es el mismo precio")
        detail == "paused" -> tr("Эта награда сейчас на паузе", "This reward is paused", "Este premio está en pausa")
        detail == "not today" -> tr("Эту награду сегодня купить нельзя", "This reward isn't available today", "Este premio no está disponible hoy")
        detail == "out of stock" -> tr("Эта награда закончилась", "This reward is sold out", "Este premio se agotó")
        detail == "day limit" -> tr("Сегодня это уже покупали — хватит на сегодня", "Already bought today — that's it for today", "Ya lo compraste hoy")
        detail == "week limit" -> tr("На этой неделе это уже покупали", "Already bought this week", "Ya lo compraste esta semana")
        detail == "cooldown" -> tr("Только что покупали — чуть позже", "Just bought — try a bit later", "Acabas de comprarlo: más tarde")
        else -> tr("Не получилось", "Didn't work", "No funcionó") + if (code > 0) " ($code)" else ""
    }
}
