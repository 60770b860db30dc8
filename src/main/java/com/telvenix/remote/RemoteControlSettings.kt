/*
 * Adapts one child's entry in a family repository to the ControlSettings interface, so code
 * written against that interface can read and change this child's rules. Each getter resolves the
 * child through currentState, which searches repo.children and caches any match in last. Each
 * setter builds a modified copy of a ChildState and passes it to repo.update, keyed by childId.
 * Apart from its constructor arguments, the only state held here is that cached snapshot.
 */
package com.telvenix.remote

import com.telvenix.data.ControlSettings
import com.telvenix.data.DayHours
import com.telvenix.data.DayPlan
import com.telvenix.data.DayType
import com.telvenix.data.SchoolPlan
import java.time.DayOfWeek

/**
 * ControlSettings для одного ребёнка поверх [FamilyRepository]: чтение идёт из
 * текущего списка детей (или из последнего известного снимка [last]), запись —
 * через [edit], т.е. `repo.update(childId) { … }`.
 */
class RemoteControlSettings(
    private val repo: FamilyRepository,
    private val childId: String,
    private var last: ChildState? = null,
) : ControlSettings {
    /** Если ребёнка нет в списке, используется последний снимок; без него — исключение. */
    private val currentState: ChildState
        get() {
            (repo.children.value.firstOrNull { it.id == childId })?.let { last = it }
            // error() throws IllegalStateException, which happens only if the child is not in the
            // list and no snapshot was ever cached or passed in.
            return last ?: error("no child $childId")
        }

    /**
     * This is the single write path: the change receives the state that repo.update hands over,
     * not the cached snapshot.
     */
    private fun edit(change: (ChildState) -> ChildState) {
        repo.update(childId) { change(it) }
    }

    /**
     * Any DayType other than WEEKEND maps to the weekday plan.
     */
    override fun plan(type: DayType): DayPlan =
        if (type == DayType.WEEKEND) currentState.weekend else currentState.weekday

    override fun setPlan(type: DayType, plan: DayPlan) = edit {
        if (type == DayType.WEEKEND) it.copy(weekend = plan) else it.copy(weekday = plan)
    }

    /**
     * Like the properties below, this reads through currentState and writes through edit,
     * replacing only its own field.
     */
    override var weekendDays: Set<DayOfWeek>
        get() = currentState.weekendDays
        set(v) = edit { it.copy(weekendDays = v) }

    override var customHours: Boolean
        get() = currentState.customHours
        set(v) = edit { it.copy(customHours = v) }

    override var dayHours: Map<DayOfWeek, DayHours>
        get() = currentState.dayHours
        set(v) = edit { it.copy(dayHours = v) }

    override var internetOff: Boolean
        get() = currentState.internetOff
        set(v) = edit { it.copy(internetOff = v) }

    override var cutInternetWhenRestricted: Boolean
        get() = currentState.cutInternetWhenRestricted
        set(v) = edit { it.copy(cutInternetWhenRestricted = v) }

    override var pausedUntil: Long
        get() = currentState.pausedUntil
        set(v) = edit { it.copy(pausedUntil = v) }

    override var lockOnTamper: Boolean
        get() = currentState.lockOnTamper
        set(v) = edit { it.copy(lockOnTamper = v) }

    override var tamperLock: Boolean
        get() = currentState.tamperLock
        set(v) = edit { it.copy(tamperLock = v) }

    /** Очистка журнала запоминает момент сброса в tamperResetAt. */
    override var tamperLog: List<String>
        get() = currentState.tamperLog
        set(v) = edit {
            // A non-empty list keeps the previous reset time, so trimming the log to one entry
            // leaves tamperResetAt unchanged.
            it.copy(
                tamperLog = v,
                tamperResetAt = if (v.isEmpty()) System.currentTimeMillis() else it.tamperResetAt,
            )
        }

    override var blockedApps: Set<String>
        get() = currentState.blockedApps
        set(v) = edit { it.copy(blockedApps = v) }

    override var alwaysAllowed: Set<String>
        get() = currentState.alwaysAllowed
        set(v) = edit { it.copy(alwaysAllowed = v) }

    override var school: SchoolPlan
        get() = currentState.school
        set(v) = edit { it.copy(school = v) }

    /**
     * These two values have no setters in this adapter.
     */
    override val usedTodayMs: Long get() = currentState.usedTodayMs
    override val bonusTodayMin: Int get() = currentState.bonusTodayMin
    /**
     * The addition uses the state passed to edit, so two calls of addBonus(15) raise the stored
     * value by 30; a negative min lowers it.
     */
    override fun addBonus(min: Int) = edit { it.copy(bonusTodayMin = it.bonusTodayMin + min) }
}
