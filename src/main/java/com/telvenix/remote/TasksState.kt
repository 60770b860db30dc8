/*
 * Holds one snapshot of a points-and-rewards task system, read from a single JSON object, and
 * derives the lists callers need from it, such as today's duties, items awaiting review, pending
 * bids and requests, and history. The derived properties filter the parsed lists again on every
 * read and cache nothing. parse reads tasks, runs, bids and ledger entries inline and hands
 * rewards and redemptions to their own parse functions. Missing optional fields fall back to zero,
 * false, empty or fixed defaults, while required keys such as today, id, kind, title and status
 * make org.json throw.
 */
package com.telvenix.remote

import org.json.JSONObject

data class TasksState(
    val today: String,
    val balance: Int,
    val earned: Int,
    val spent: Int,
    val streak: Int,
    val streakPending: Set<Int> = emptySet(),
    val multiplier: Double,
    val config: TasksConfig,
    val timeBoughtToday: Int,
    val goalRewardId: Long,
    val tasks: List<TaskDef>,
    val runs: List<TaskRun>,
    val bids: List<Bid>,
    val rewards: List<Reward>,
    val redemptions: List<Redemption>,
    val ledger: List<LedgerEntry>,
    // נקרא מ-"_savedAt"; 0 כשהשדה חסר
    val savedAt: Long = 0,
) {
    /**
     * duties and offers split tasks on isDuty, so together they cover every task with no overlap.
     */
    val duties get() = tasks.filter { it.isDuty }
    val offers get() = tasks.filter { !it.isDuty }
    // לוח משימות: ההצעות שסומנו "על הלוח"
    val board get() = offers.filter { it.onBoard }
    /**
     * Open runs come first because false sorts before true on !open, then earliest deadline first;
     * open runs with deadlines 500 and 900 and a closed one with 100 come out as 500, 900, 100.
     */
    val todayDuties get() = runs
        .filter { it.kind == "duty" && it.date == today }
        .sortedWith(compareBy({ !it.open }, { it.deadline }))
    /**
     * An offer stays listed after submission until it is decided, so it leaves this list only when
     * it closes with a status other than submitted.
     */
    val takenOffers get() = runs.filter { it.kind == "offer" && (it.open || it.status == "submitted") }
    val toReview get() = runs.filter { it.status == "submitted" }
    val pendingBids get() = bids.filter { it.status == "pending" }
    val pendingRequests get() = redemptions.filter { it.status == "pending" }
    /**
     * Each of the three lists is rebuilt on this read, so the count is never out of step with the
     * lists it sums.
     */
    val pendingCount get() = toReview.size + pendingBids.size + pendingRequests.size

    /**
     * A run counts as history once it is closed and neither awaiting review nor cancelled. Newest
     * comes first, keyed on the later of decidedAt and submittedAt, so a run with submittedAt 200
     * and decidedAt 0 sorts as 200.
     */
    val history: List<TaskRun>
        get() = runs.filter { it.open.not() && it.status != "submitted" && it.status != "cancelled" }
            .sortedByDescending { maxOf(it.decidedAt, it.submittedAt) }

    /**
     * Null when no reward has goalRewardId, which includes a state whose JSON lacked that key and
     * so defaulted it to 0.
     */
    val goal get() = rewards.firstOrNull { it.id == goalRewardId }

    /**
     * A cap of 0 means no limit and is reported as Int.MAX_VALUE. Otherwise the result is the cap
     * minus time already bought, floored at zero: cap 60 with 20 bought gives 40, and with 75
     * bought gives 0.
     */
    val timeLeftToBuy
        get() = if (config.timeCapMin == 0) Int.MAX_VALUE
            else (config.timeCapMin - timeBoughtToday).coerceAtLeast(0)

    fun task(id: Long) = tasks.firstOrNull { it.id == id }
    /**
     * Returns null when the task has no bid in pending status.
     */
    fun pendingBid(taskId: Long) =
        bids.firstOrNull { it.taskId == taskId && it.status == "pending" }

    companion object {
        fun parse(o: JSONObject): TasksState {
            // An absent config becomes an empty object, so every config field then takes the
            // default written below.
            val c = o.optJSONObject("config") ?: JSONObject()
            // streakPending entries that cannot be read as ints become -1 and are dropped, and the
            // set removes duplicates. For onceDate and dueMin, isNull is true for a missing key
            // and for JSON null alike, so both give null. days uses getInt, so a non-numeric entry
            // throws.
            return TasksState(
                today = o.getString("today"),
                balance = o.optInt("balance"),
                earned = o.optInt("earned"),
                spent = o.optInt("spent"),
                streak = o.optInt("streak"),
                streakPending = o.optJSONArray("streakPending")?.let { ja ->
                    (0 until ja.length()).map { ja.optInt(it, -1) }.filter { it >= 0 }.toSet()
                } ?: emptySet(),
                multiplier = o.optDouble("multiplier", 1.0),
                config = TasksConfig(
                    timeCapMin = c.optInt("timeCapMin", 60),
                    maxTaken = c.optInt("maxTaken", 2),
                    streakDays = c.optInt("streakDays", 7),
                    streakBonus = c.optBoolean("streakBonus", false),
                    dealPct = c.optInt("dealPct"),
                    weeklyReset = c.optBoolean("weeklyReset"),
                ),
                timeBoughtToday = o.optInt("timeBoughtToday"),
                goalRewardId = o.optLong("goalRewardId"),
                tasks = o.optJSONArray("tasks")?.objects()?.map { t ->
                    TaskDef(
                        id = t.getLong("id"),
                        kind = t.getString("kind"),
                        title = t.getString("title"),
                        points = t.getInt("points"),
                        repeat = t.optString("repeat", "daily"),
                        days = t.optJSONArray("days")?.let { ja ->
                            (0 until ja.length()).map { ja.getInt(it) }
                        } ?: emptyList(),
                        onceDate = if (t.isNull("onceDate")) null else t.optString("onceDate"),
                        dueMin = if (t.isNull("dueMin")) null else t.optInt("dueMin"),
                        photo = t.optBoolean("photo"),
                        lateHalf = t.optBoolean("lateHalf"),
                        penalty = t.optInt("penalty"),
                        offerUntil = t.optLong("offerUntil"),
                        takeHours = t.optInt("takeHours", 24),
                        reusable = t.optBoolean("reusable"),
                        onBoard = t.optBoolean("onBoard"),
                    )
                } ?: emptyList(),
                runs = o.optJSONArray("runs")?.objects()?.map { r ->
                    TaskRun(
                        id = r.getLong("id"),
                        taskId = r.optLong("taskId"),
                        kind = r.getString("kind"),
                        title = r.getString("title"),
                        date = r.optString("date"),
                        status = r.getString("status"),
                        points = r.optInt("points"),
                        awarded = r.optInt("awarded"),
                        deadline = r.optLong("deadline"),
                        hardDeadline = r.optLong("hardDeadline"),
                        late = r.optBoolean("late"),
                        submittedAt = r.optLong("submittedAt"),
                        decidedAt = r.optLong("decidedAt"),
                        note = r.optString("note"),
                        hasPhoto = r.optBoolean("hasPhoto"),
                    )
                } ?: emptyList(),
                bids = o.optJSONArray("bids")?.objects()?.map { b ->
                    Bid(
                        id = b.getLong("id"),
                        taskId = b.getLong("taskId"),
                        points = b.getInt("points"),
                        status = b.getString("status"),
                        at = b.optLong("at"),
                    )
                } ?: emptyList(),
                rewards = o.optJSONArray("rewards")?.objects()?.map { Reward.parse(it) } ?: emptyList(),
                redemptions = o.optJSONArray("redemptions")?.objects()?.map { Redemption.parse(it) } ?: emptyList(),
                ledger = o.optJSONArray("ledger")?.objects()?.map { l ->
                    LedgerEntry(
                        delta = l.getInt("delta"),
                        reason = l.optString("reason"),
                        kind = l.optString("kind"),
                        at = l.optLong("at"),
                    )
                } ?: emptyList(),
                savedAt = o.optLong("_savedAt"),
            )
        }
    }
}
