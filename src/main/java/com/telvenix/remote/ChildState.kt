package com.telvenix.remote

import com.telvenix.data.DayHours
import com.telvenix.data.DayPlan
import com.telvenix.data.DayUsage
import com.telvenix.data.SchoolPlan
import java.time.DayOfWeek

/**
 * Снимок состояния ребёнка, который родительский аккаунт показывает на карточке
 * и в панели управления.
 */
data class ChildState(
    val id: String,
    val name: String,
    val colorIdx: Int,
    /** Пол ребёнка; "" — не указан. */
    val gender: String = "",
    /** Аватар ребёнка; "" — не задан. */
    val avatar: String = "",
    /** Характер аватара. */
    val character: String = "",
    /** 0 = родитель не указал. */
    val birthYear: Int = 0,
    /** Дата рождения; "" — не указана. */
    val birthDate: String = "",
    /** План рабочих дней. */
    val weekday: DayPlan = DayPlan(),
    /** План выходных дней. */
    val weekend: DayPlan = DayPlan(),
    /** Какие дни считаются выходными. */
    val weekendDays: Set<DayOfWeek> = setOf(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY),
    /** Отдельные часы на каждый день недели. */
    val customHours: Boolean = false,
    /** Часы по дням недели. */
    val dayHours: Map<DayOfWeek, DayHours> = emptyMap(),
    /** Интернет выключен родителем. */
    val internetOff: Boolean = false,
    /** Отключать интернет, когда действует ограничение. */
    val cutInternetWhenRestricted: Boolean = true,
    /** Пауза до этого момента. */
    val pausedUntil: Long = 0L,
    /** «Блокировать при взломе». По умолчанию включено. */
    val lockOnTamper: Boolean = true,
    /** Взлом обнаружен, доступ заблокирован. */
    val tamperLock: Boolean = false,
    /** Журнал попыток взлома. */
    val tamperLog: List<String> = emptyList(),
    /** Запрещённые приложения. */
    val blockedApps: Set<String> = emptySet(),
    /** Всегда доступные приложения. */
    val alwaysAllowed: Set<String> = emptySet(),
    /** Режим школы. */
    val school: SchoolPlan = SchoolPlan(),
    /** Экранное время сегодня, мс. */
    val usedTodayMs: Long = 0L,
    /** Бонус сегодня, минут. */
    val bonusTodayMin: Int = 0,
    /** Сегодняшнее время по приложениям: (пакет, время). */
    val usageToday: List<Pair<String, Long>> = emptyList(),
    /** Время за неделю, по значению на каждый из семи дней. */
    val week: List<Long> = List(7) { 0L },
    /** История прошлых периодов. */
    val history: List<Long> = emptyList(),
    /** Использование по дням. */
    val days: Map<String, DayUsage> = emptyMap(),
    /** Приложения, установленные на телефоне ребёнка. */
    val installedApps: List<RemoteApp> = emptyList(),
    /** Устройства ребёнка. */
    val devices: List<ChildDevice> = emptyList(),
    /** Версия аватара. */
    val avatarVersion: Int = 0,
    /** Ревизия аватара. */
    val avatarRev: Int = 0,
    /** Момент сброса состояния взлома. */
    val tamperResetAt: Long = 0L,
    /** Незакрытые задания. */
    val tasksPending: Int = 0,
    /** Заряд телефона ребёнка. -1 = ещё нет данных. */
    val battery: Int = -1,
    val charging: Boolean = false,
    /** Момент последнего отчёта. */
    val reportAt: Long = 0L,
)
