/*
 * Serves an in-memory family repository with no server: three preset children with seeded usage
 * history, schedules and devices, plus an event feed. Both are held in MutableStateFlows, and
 * every child or event change replaces the whole list value, so collectors receive a new list each
 * time. Pairing is emulated: newPairingCode stores a six-digit code in a local map, and
 * simulatePairing consumes it by adding a device with a random model and prepending an event.
 * Photos are files under an avatars directory that exists only after attach; until then, photo
 * reads return null and writes are skipped. Premium and promo members are fixed values or no-ops.
 */
package com.telvenix.remote

import android.content.Context
import com.telvenix.data.DayPlan
import com.telvenix.data.DayUsage
import com.telvenix.data.SchoolUsage
import com.telvenix.logic.tr
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlin.random.Random
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Демо-режим без сервера: три ребёнка с историей и расписанием,
 *  эмуляция сопряжения (коды, новое устройство). */
object DemoFamily : FamilyRepository {
    override val isDemo = true
    /**
     * Exposed only as a read-only StateFlow with no mutable reference kept, so it stays null.
     */
    override val problem: StateFlow<String?> = MutableStateFlow(null)
    // Демо = полный тариф без срока.
    override val premiumUntil = MutableStateFlow(Long.MAX_VALUE)
    // Отладочный premium в демо выключен.
    override val debugPremium = MutableStateFlow(false)

    // Промокоды в демо ничего не дают.
    override suspend fun redeemPromo(code: String): Int =
        0

    /**
     * Purchase and debug-premium calls are accepted and ignored; this object never writes
     * premiumUntil or debugPremium.
     */
    override suspend fun redeemPurchase(productId: String, purchaseToken: String) {}
    override suspend fun setDebugPremium(days: Int) {}

    /**
     * Used only to timestamp the seeded tamper-log line as day.month hour:minute.
     */
    private val fmt = DateTimeFormatter.ofPattern("dd.MM HH:mm")
    /**
     * Demo durations are written in minutes and multiplied by MIN to get milliseconds.
     */
    private const val MIN = 60_000L
    private const val HOUR = 3_600_000L

    /**
     * Shared app catalogue given to the preset children and to paired children whose app list is
     * empty; the third child gets it minus one entry filtered by label.
     */
    private val apps = listOf(
        RemoteApp("com.google.android.youtube", "YouTube", 0xFFFF0033),
        RemoteApp("org.telegram.messenger", "Telegram", 0xFF30A5EE),
        RemoteApp("com.whatsapp", "WhatsApp", 0xFF25D366),
        RemoteApp("com.android.chrome", "Chrome", 0xFF4285F4),
        RemoteApp("com.android.vending", "Google Play", 0xFF0F9D5F),
        RemoteApp("com.zhiliaoapp.musically", "TikTok", 0xFF25F4EE),
        RemoteApp("com.roblox.client", "Roblox", 0xFFE2231B),
        RemoteApp("com.android.settings", tr("Настройки", "Settings", "Ajustes"), 0xFF9AA0AB),
        RemoteApp("ru.yandex.searchplugin", tr("Яндекс", "Yandex", "Yandex"), 0xFFFFDB4D),
        RemoteApp("com.google.android.apps.maps", tr("Карты", "Maps", "Mapas"), 0xFF34A853),
        RemoteApp("com.vkontakte.android", "VK", 0xFF4C75A3),
        RemoteApp("com.mojang.minecraftpe", "Minecraft", 0xFF5DB037),
    )

    /**
     * Returns 60 values in ms: 53 synthetic days within base±30 minutes, then the real week. For
     * base 170: it=0 gives 140, it=1 gives 170+37-30=177, and it=2 gives 170+13-30=153. Because 37
     * and 61 are coprime, the 53 offsets never repeat.
     */
    private fun demoHistory(base: Int, week: List<Int>): List<Long> =
        (List(53) { base + (it * 37) % 61 - 30 } + week).map { it * MIN }

    /**
     * Builds a map keyed by ISO date string; the last week entry is today and each earlier one is
     * a day further back.
     */
    private fun demoDays(
        week: List<Long>,
        today: List<Pair<String, Long>>,
    ): Map<String, DayUsage> {
        val start = LocalDate.now()
        // The floor of 1 avoids dividing by zero when today's list is empty or sums to zero.
        val tSum = today.sumOf { it.second }.coerceAtLeast(1L)
        val map = mutableMapOf<String, DayUsage>()
        // With 7 entries, i=0 maps to today minus 6 days and i=6 to today, so keys never collide.
        week.forEachIndexed { i, mins ->
            val date = start.minusDays((week.size - 1 - i).toLong())
            // Время дня делится между приложениями в тех же долях, что и сегодня, с округлением до минуты.
            val apps =
                today.map { (pkg, ms) ->
                    pkg to ((ms / tSum.toDouble() * mins).toLong() / MIN) * MIN
                }
            // Only Monday to Friday (dayOfWeek 1..5) get school usage; weekends store null.
            val school =
                if (date.dayOfWeek.value in 1..5) {
                    // Durations vary with i: i=0 gives 4 and 2 minutes, i=1 gives 7 and 6 minutes.
                    val sApps =
                        listOf(
                            "org.telegram.messenger" to ((i % 3 * 3 + 4) * MIN),
                            "com.google.android.apps.maps" to ((i % 2 * 4 + 2) * MIN),
                        )
                    // The third argument is the sum of both durations, for example 6 minutes when
                    // i=0.
                    SchoolUsage(480, 840, sApps.sumOf { it.second }, sApps)
                } else {
                    null
                }
            // Splitting floors each app's share to whole minutes. For example, 42 of 95 minutes
            // applied to a 150-minute day gives 66.3, which becomes 66. Per-app totals can
            // therefore fall short of the day total.
            map[date.toString()] = DayUsage(date.toString(), mins, apps, school)
        }
        return map
    }

    /**
     * Built once when the object is first used, so the now-relative values (device times,
     * pausedUntil, the tamper-log date) are fixed at that moment. For each child, the last week
     * entry equals usedTodayMs and the sum of usageToday (95, 40, 120), so today's split
     * reproduces usageToday.
     */
    private val _children = MutableStateFlow(
        listOf(
            ChildState(
                id = "masha",
                name = tr("Маша", "Emma", "Lucía"),
                colorIdx = 0,
                devices = listOf(
                    ChildDevice(
                        "d1",
                        "Redmi Note 11",
                        System.currentTimeMillis() - MIN,
                    ),
                ),
                usedTodayMs = 95 * MIN,
                usageToday = listOf("com.google.android.youtube" to 42 * MIN, "com.android.chrome" to 27 * MIN, "com.roblox.client" to 18 * MIN, "org.telegram.messenger" to 8 * MIN), week = listOf(150, 172, 98, 180, 165, 240, 95).map { it * MIN }, history = demoHistory(170, listOf(150, 172, 98, 180, 165, 240, 95)), weekday = DayPlan(true, 180, true, 15 * 60, 21 * 60), weekend = DayPlan(true, 300, true, 10 * 60, 22 * 60),
                blockedApps = setOf("com.zhiliaoapp.musically"), alwaysAllowed = setOf("org.telegram.messenger"),
                days = demoDays(
                    listOf(150, 172, 98, 180, 165, 240, 95).map { it * MIN },
                    listOf(
                        "com.google.android.youtube" to 42 * MIN,
                        "com.android.chrome" to 27 * MIN,
                        "com.roblox.client" to 18 * MIN,
                        "org.telegram.messenger" to 8 * MIN,
                    ),
                ),
                        birthYear = 2015,
                        birthDate = "2015-03-14",gender = "f",
                      avatar = "fn3", installedApps = apps,
            ),

            ChildState(
                id = "anya",
                name = tr("Аня", "Mia", "Sofía"),
                colorIdx = 2,
                devices = listOf(
                    ChildDevice(
                        "d3",
                        "Xiaomi Redmi 12",
                        System.currentTimeMillis() - 2 * MIN,
                    ),
                ),
                usedTodayMs = 40 * MIN, usageToday = listOf("com.google.android.youtube" to 25 * MIN, "com.roblox.client" to 15 * MIN), week = listOf(90, 110, 60, 120, 100, 150, 40).map { it * MIN }, history = demoHistory(95, listOf(90, 110, 60, 120, 100, 150, 40)), weekday = DayPlan(true, 120, true, 15 * 60, 20 * 60), weekend = DayPlan(true, 180), days = demoDays(
                    listOf(90, 110, 60, 120, 100, 150, 40).map { it * MIN },
                    listOf(
                        "com.google.android.youtube" to 25 * MIN,
                        "com.roblox.client" to 15 * MIN,
                    ),
                ), pausedUntil = System.currentTimeMillis(),
                avatar = "f5", installedApps = apps,
                        birthYear = 2017,
                        birthDate = "2017-09-02",gender = "f",
            ),

            ChildState(
                id = "timur",
                name = tr("Тимур", "Leo", "Mateo"),
                colorIdx = 1,
                usedTodayMs = 120 * MIN, usageToday = listOf("com.mojang.minecraftpe" to 64 * MIN, "com.google.android.youtube" to 38 * MIN, "com.vkontakte.android" to 18 * MIN), week = listOf(118, 120, 95, 120, 120, 175, 120).map { it * MIN }, history = demoHistory(140, listOf(118, 120, 95, 120, 120, 175, 120)), weekday = DayPlan(true, 120), weekend = DayPlan(true, 180), days = demoDays(
                    listOf(118, 120, 95, 120, 120, 175, 120).map { it * MIN },
                    listOf(
                        "com.mojang.minecraftpe" to 64 * MIN,
                        "com.google.android.youtube" to 38 * MIN,
                        "com.vkontakte.android" to 18 * MIN,
                    ),
                ), tamperLog = listOf(
                    tr(
                        "${LocalDateTime.now().minusDays(1).format(fmt)} — VPN отключили в настройках",
                        "${LocalDateTime.now().minusDays(1).format(fmt)} — VPN was turned off in settings",
                        "${LocalDateTime.now().minusDays(1).format(fmt)} — se desactivó la VPN en ajustes",
                    ),
                ),
                        birthYear = 2013,
                        birthDate = "2013-11-20",gender = "m", installedApps = apps.filter {
                    it.label != "TikTok"
                }, avatar = "m1", devices = listOf(
                    ChildDevice(
                        "d2",
                        "Samsung Galaxy A15",
                        System.currentTimeMillis() - 180 * MIN,
                    ),
                ),
            ),
        )
    )
    override val children = _children

    /**
     * Seed entries are not in time order; simulatePairing prepends, so new events appear first.
     */
    private val _events = MutableStateFlow(
        listOf(
            FamilyEvent("timur", tr("Тимур: VPN отключили в настройках телефона", "Leo: VPN was turned off in phone settings", "Mateo: se desactivó la VPN en los ajustes del teléfono"), System.currentTimeMillis() - 20 * HOUR, true),
            FamilyEvent("timur", tr("Тимур: время на сегодня закончилось", "Leo: time is up for today", "Mateo: se acabó el tiempo de hoy"), System.currentTimeMillis() - 25 * MIN, false),
            FamilyEvent("masha", tr("Маша: новое устройство — Redmi Note 11", "Emma: new device — Redmi Note 11", "Lucía: nuevo dispositivo — Redmi Note 11"), System.currentTimeMillis() - 5L * 24 * HOUR, false),
        )
    )
    override val events = _events

    /**
     * Replaces the list with a mapped copy; an unknown id leaves the contents unchanged, and every
     * entry with a matching id is transformed.
     */
    override fun update(childId: String, change: (ChildState) -> ChildState) {
        _children.value = _children.value.map { if (it.id == childId) change(it) else it }
    }

    override suspend fun addChild(
        name: String,
        gender: String,
        avatar: String,
        birthYear: Int,
        birthDate: String,
    ): PairingCode {
        // The id is the letter c followed by the current time in milliseconds.
        val id = "c${System.currentTimeMillis()}"
        // The new child's colorIdx is the count before adding (3 with the presets intact); other
        // fields keep their defaults.
        _children.value = _children.value + ChildState(
            id = id,
            name = name,
            colorIdx = _children.value.size,
            gender = gender,
            avatar = avatar,
            birthYear = birthYear,
            birthDate = birthDate,
        )
        // Hands back a fresh code so the new child can be paired right away.
        return newPairingCode(id)
    }

    override suspend fun updateProfile(
        childId: String, name: String, gender: String, avatar: String,
        birthYear: Int, birthDate: String,
    ) {
        update(childId) { it.copy(name = name, gender = gender, avatar = avatar, birthYear = birthYear, birthDate = birthDate) }
    }

    /**
     * Keyed by code string; a repeated random code overwrites the earlier entry, and entries are
     * removed only by simulatePairing.
     */
    private val codes = mutableMapOf<String, PairingCode>()

    /**
     * Codes run from 100000 to 999999 (the upper bound is exclusive) and carry an expiry 10
     * minutes after creation.
     */
    override suspend fun newPairingCode(childId: String): PairingCode =
        PairingCode(
            Random.nextInt(100000, 1000000).toString(),
            childId,
            System.currentTimeMillis() + 10 * MIN,
        ).also { codes[it.code] = it }

    override fun removeChild(childId: String) {
        // The photo file is deleted only if attach has already set the directory.
        _children.value = _children.value.filterNot { it.id == childId }
        // Фото ребёнка удаляется с диска вместе с ним.
        avatarFile(childId)?.delete()
    }

    // ---- демо-фото: хранятся в filesDir/avatars ----

    private var avatarDir: java.io.File? = null

    /** Один раз готовит каталог для демо-фото. */
    fun attach(ctx: Context) {
        // Later calls keep the first directory; the result of mkdirs is not checked.
        if (avatarDir == null) {
            avatarDir = java.io.File(ctx.applicationContext.filesDir, "avatars")
                .also { it.mkdirs() }
        }
    }

    /**
     * Null until attach runs, which makes every photo operation skip its file step.
     */
    private fun avatarFile(childId: String) =
        avatarDir?.let { java.io.File(it, "$childId.jpg") }

    override fun setAvatar(childId: String, jpeg: ByteArray?) {
        // Without a directory, it returns before bumping avatarVersion.
        val f = avatarFile(childId) ?: return
        // A null array removes the photo; otherwise the file is overwritten.
        if (jpeg == null) f.delete() else f.writeBytes(jpeg)
        // The bytes live outside ChildState, so bumping avatarVersion is what gives observers a
        // changed value.
        update(childId) { it.copy(avatarVersion = it.avatarVersion + 1) }
    }

    /**
     * Null when there is no directory or no file for this child.
     */
    override fun avatar(childId: String): ByteArray? =
        avatarFile(childId)?.takeIf { it.exists() }?.readBytes()

    override fun removeDevice(childId: String, deviceId: String) {
        // An unknown child or device id leaves the state unchanged.
        update(childId) { c -> c.copy(devices = c.devices.filterNot { it.id == deviceId }) }
    }

    // Эмуляция сопряжения: ребёнку добавляется устройство случайной модели.
    fun simulatePairing(code: PairingCode) {
        // For an unknown child, it returns early and the code stays in the map.
        val child = _children.value.find { it.id == code.childId } ?: return
        val model = listOf(
            "Redmi 13C",
            "Samsung Galaxy A25",
            "Honor X8b",
            "Poco X6",
        )
            .random()
        // The device id is d plus the current millis; an empty app list is filled from the
        // catalogue.
        update(code.childId) { c ->
            c.copy(
                devices = c.devices + ChildDevice(
                    "d${System.currentTimeMillis()}",
                    model,
                    System.currentTimeMillis(),
                ),
                installedApps = c.installedApps.ifEmpty { apps },
            )
        }
        // Uses the child snapshot taken before the update, so the last flag is true only if the
        // child already had a device.
        _events.value = listOf(
            FamilyEvent(
                code.childId,
                tr("${child.name}: новое устройство — $model", "${child.name}: new device — $model", "${child.name}: nuevo dispositivo — $model"),
                System.currentTimeMillis(),
                child.devices.isNotEmpty(),
            )
        ) + _events.value
        // Consumes the code so it is no longer held in the map.
        codes.remove(code.code)
    }
}
