/*
 * Keeps a per-child parent task board in memory and changes it through pure copy-on-write edits.
 * Each override reaches its child's state through the lazily created flow. Mutating calls pass a
 * transform to edit, which replaces the whole TasksState value so that collectors of state() see
 * every change. Points movements all go through earn, which keeps balance, earned, spent and the
 * ledger in step. One id counter is shared by every child and every kind of record.
 */
package com.telvenix.remote

import com.telvenix.logic.tr
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * In-memory [ParentTasks] for demo mode. The known demo children get a sample state, any
 * other child id starts empty. State is a [StateFlow] per child, so changes propagate live.
 *
 * Not persisted: demo data lives only as long as the process.
 */
object DemoParentTasks : ParentTasks {
    /**
     * Keyed by child id, one flow per child, created on first access by flow().
     */
    private val states = ConcurrentHashMap<String, MutableStateFlow<TasksState?>>()
    /**
     * Starts at 1000, and each id() call hands out the next value, so tasks, runs, bids, rewards
     * and redemptions of all children share one sequence.
     */
    private var nextId = 1000L
    private fun id() = nextId++
    private val now get() = System.currentTimeMillis()
    private val todayDate get() = LocalDate.now().toString()

    /**
     * Turns minutes since midnight into epoch millis for today in the system zone, e.g. 18 * 60
     * gives today at 18:00. Values outside 0..1439 make LocalTime.of throw.
     */
    private fun atMillis(min: Int): Long =
        LocalDate.now().atTime(LocalTime.of(min / 60, min % 60))
            .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /**
     * Builds a fresh sample board; every call takes new ids, so each demo child gets distinct ids.
     */
    private fun sample(): TasksState {
        val lessons = TaskDef(id(), "duty", tr("Сделать уроки", "Do homework", "Hacer los deberes"),
            0, "days", listOf(1, 2, 3, 4, 5), null, 18 * 60, false, true, 0, 0L, 24, false, false)
        val room = TaskDef(id(), "duty", tr("Убрать комнату", "Tidy the room", "Ordenar la habitación"),
            0, "daily", emptyList(), null, 20 * 60, true, true, 0, 0L, 24, false, false)
        val dog = TaskDef(id(), "offer", tr("Выгулять собаку 30 мин", "Walk the dog 30 min", "Pasear al perro 30 min"),
            20, "daily", emptyList(), null, null, false, false, 0, 0L, 6, true, false)
        val flat = TaskDef(id(), "offer", tr("Пропылесосить квартиру", "Vacuum the flat", "Aspirar el piso"),
            60, "daily", emptyList(), null, null, false, false, 0,
            now + 5 * 24 * 3600000L, 24, false, true)
        // Only the two duties and the submitted dog walk get runs; the flat offer has none and is
        // instead the subject of the pending bid.
        val runs = listOf(
            TaskRun(id(), lessons.id, "duty", lessons.title, todayDate, "todo", 0,
                0, atMillis(18 * 60), atMillis(23 * 60 + 59), false, 0L, 0L, "", false),
            TaskRun(id(), room.id, "duty", room.title, todayDate, "todo", 0,
                0, atMillis(20 * 60), atMillis(23 * 60 + 59), false, 0L, 0L, "", false),
            TaskRun(id(), dog.id, "offer", dog.title, todayDate, "submitted", 20, 0,
                now + 3600000L, now + 3600000L, false, now - 20 * 60000L, 0L, "", false),
        )
        return TasksState(
            today = todayDate,
            balance = 240, earned = 320, spent = 80, multiplier = 1.0, timeBoughtToday = 0,
            config = TasksConfig(), streak = 15, goalRewardId = 0L,
            tasks = listOf(lessons, room, dog, flat), runs = runs,
            bids = listOf(Bid(id(), flat.id, 80, "pending", now - 3600000L)),
            rewards = listOf(
                Reward(id(), tr("Прогулка в парк вместе", "Park walk together", "Paseo al parque juntos"), "custom", minutes = 0, price = 60),
                Reward(id(), tr("Настольная игра с родителями", "Board game with parents", "Juego de mesa con los padres"), "custom", minutes = 0, price = 60),
                Reward(id(), "", "minutes", 15, 40, perDay = 2, boughtToday = 1),
                Reward(id(), "", "minutes", 30, 70),
                Reward(id(), "", "unlock", 60, 100),
                Reward(id(), "", "bedtime", 30, 80, days = listOf(5, 6)),
                Reward(id(), tr("Выбрать фильм вечером", "Pick the movie tonight", "Elegir la peli de esta noche"), "custom", minutes = 0, price = 90, perWeek = 2),
                Reward(id(), tr("Пицца на ужин", "Pizza for dinner", "Pizza para cenar"), "custom", minutes = 0, price = 300, stock = 2),
            ),
            redemptions = listOf(
                Redemption(id(), 0L, "", "minutes", 30, 0, "", "pending", todayDate, now - 600000L, 0L),
                Redemption(id(), 1L, "", "minutes", 15, 40, "", "done", todayDate, now - 2 * 3600000L, 0L),
                Redemption(id(), 2L, "", "bedtime", 30, 80, "", "done",
                    LocalDate.now().minusDays(1).toString(), now - 26 * 3600000L, 0L)),
            ledger = listOf(
                LedgerEntry(-40, tr("+15 мин", "+15 min", "+15 min"), "spend", now - 2 * 3600000L),
                LedgerEntry(20, dog.title, "earn", now - 26 * 3600000L),
            ),
        )
    }

    /**
     * getOrPut on the concurrent map makes every caller for a child share one flow; only the three
     * listed ids get the sample, any other id gets an empty board.
     */
    private fun flow(childId: String): MutableStateFlow<TasksState?> =
        states.getOrPut(childId) {
            MutableStateFlow(if (childId in setOf("masha", "anya", "timur")) sample()
            else TasksState(today = todayDate, balance = 0, earned = 0, spent = 0, multiplier = 1.0, timeBoughtToday = 0,
                config = TasksConfig(), streak = 0, goalRewardId = 0L, tasks = emptyList(),
                runs = emptyList(), bids = emptyList(), rewards = emptyList(), redemptions = emptyList(),
                ledger = emptyList()))
        }

    override fun state(childId: String): StateFlow<TasksState?> = flow(childId)
    /**
     * Nothing is reloaded; this only makes sure the child's flow exists.
     */
    override suspend fun refresh(childId: String) { flow(childId) }

    /**
     * A null state stays null and change is skipped. If change throws, for example a first() that
     * finds no match, the value is left as it was.
     */
    private fun edit(childId: String, change: (TasksState) -> TasksState) {
        val f = flow(childId); f.value = f.value?.let(change)
    }

    /**
     * Spend and refund entries move the spent total by minus pts, and earned only grows for
     * positive amounts of other kinds. For example, with balance 240 and spent 80, a spend of -40
     * gives balance 200 and spent 120, and a refund of 60 lowers spent by 60. The new ledger entry
     * goes first.
     */
    private fun earn(state: TasksState, pts: Int, reason: String, kind: String) = state.copy(
        balance = state.balance + pts,
        earned = state.earned + if (pts > 0 && kind != "spend" && kind != "refund") pts else 0,
        spent = state.spent - if (kind == "spend" || kind == "refund") pts else 0,
        ledger = listOf(LedgerEntry(pts, reason, kind, now)) + state.ledger)

    /**
     * Title is trimmed and days sorted; onceDate is always today, and only offers start on the
     * board.
     */
    private fun def(t: TaskInput, id: Long) = TaskDef(
        id, t.kind, t.title.trim(), t.points, t.repeat, t.days.sorted(),
        onceDate = todayDate, dueMin = t.dueMin, photo = t.photo,
        lateHalf = t.lateHalf, penalty = t.penalty, offerUntil = t.offerUntil,
        takeHours = t.takeHours, reusable = t.reusable, onBoard = t.kind == "offer")

    override suspend fun createTask(childId: String, t: TaskInput) {
        edit(childId) { s ->
            val d = def(t, id())
            // A duty gets today's run unless it repeats on set days and today's ISO weekday
            // (Monday 1 to Sunday 7) is not among them. Offers get no run here.
            val runs = if (d.isDuty && (d.repeat != "days" || LocalDate.now().dayOfWeek.value in d.days))
                listOf(TaskRun(id(), d.id, "duty", d.title, todayDate, "todo", d.points, 0,
                    d.dueMin?.let { atMillis(it) } ?: atMillis(23 * 60 + 59), atMillis(23 * 60 + 59), false,
                    0L, 0L, "", false))
            else emptyList()
            s.copy(tasks = s.tasks + d, runs = runs + s.runs)
        }
    }

    /**
     * The existing onBoard flag survives the rewrite, and runs whose open flag is set take the new
     * title and points; other runs keep their old values.
     */
    override suspend fun updateTask(childId: String, id: Long, t: TaskInput) {
        edit(childId) { s ->
            s.copy(tasks = s.tasks.map { if (it.id == id) def(t, id).copy(onBoard = it.onBoard) else it },
                runs = s.runs.map { r ->
                    if (r.taskId == id && r.open) r.copy(title = t.title.trim(), points = t.points) else r
                })
        }
    }

    /**
     * Runs without the open flag are kept after the task is gone.
     */
    override suspend fun deleteTask(childId: String, id: Long) {
        edit(childId) { s ->
            s.copy(tasks = s.tasks.filterNot { it.id == id },
                runs = s.runs.filterNot { it.taskId == id && it.open })
        }
    }

    override suspend fun approve(childId: String, runId: Long) {
        edit(childId) { s ->
            val r = s.runs.first { it.id == runId }
            // A late run earns half, rounded up: 5 points gives 3, 1 gives 1.
            val pts = if (r.late) (r.points + 1) / 2 else r.points
            val task = s.task(r.taskId)
            var next = s.copy(
                runs = s.runs.map { if (it.id == runId) it.copy(status = "approved", awarded = pts, decidedAt = now) else it },
                tasks = s.tasks.mapNotNull { t ->
                    if (t.id == r.taskId && !t.isDuty) if (t.reusable) t.copy(onBoard = true) else null else t
                })
            // Zero-point approvals leave no ledger entry. The title is read before the task may
            // have been removed above, so the entry keeps its name.
            if (pts > 0) next = earn(next, pts, task?.title ?: r.title, "earn")
            next
        }
    }

    override suspend fun returnRun(childId: String, runId: Long, note: String) {
        edit(childId) { s ->
            s.copy(runs = s.runs.map {
                // Clearing submittedAt and storing the note sends the run back with the parent's
                // reason.
                if (it.id == runId) it.copy(status = "returned", submittedAt = 0L, note = note) else it
            })
        }
    }

    /**
     * Demo runs carry no photo data, so this always yields null.
     */
    override suspend fun photo(childId: String, runId: Long): ByteArray? = null

    override suspend fun decideBid(childId: String, bidId: Long, accept: Boolean) {
        edit(childId) { s ->
            val b = s.bids.first { it.id == bidId }
            val t = s.task(b.taskId)
            var next = s.copy(bids = s.bids.map {
                if (it.id == bidId) it.copy(status = if (accept) "accepted" else "declined") else it
            })
            // Accepting sets the task's points to the bid, takes it off the board and adds a taken
            // run due takeHours from now, e.g. 24 hours is 86,400,000 ms later. If the task no
            // longer exists, the bid is still marked accepted but no run is made.
            if (accept && t != null) {
                next = next.copy(
                    tasks = next.tasks.map { if (it.id == t.id) it.copy(points = b.points, onBoard = false) else it },
                    runs = listOf(TaskRun(id(), t.id, "offer", t.title, todayDate, "taken",
                        b.points, 0, now + t.takeHours * 3600000L, now + t.takeHours * 3600000L,
                        false, 0L, 0L, "", false)) + next.runs)
            }
            next
        }
    }

    /**
     * Approving only changes the status; a declined free request (price 0) gives nothing back.
     */
    override suspend fun decideRequest(childId: String, id: Long, approve: Boolean) {
        edit(childId) { s ->
            val r = s.redemptions.first { it.id == id }
            var next = s.copy(redemptions = s.redemptions.map {
                if (it.id == id) it.copy(status = if (approve) "done" else "declined", decidedAt = now) else it
            })
            // Declining a paid purchase hands the price back.
            if (!approve && r.price > 0) next = earn(next, r.price, tr("Возврат: ", "Refund: ", "Devolución: ") + r.label(), "refund")
            next
        }
    }

    private fun priced(r: Reward): Reward {
        // A saleUntil of 0 means the sale has no end date.
        val live = r.salePct > 0 && (r.saleUntil == 0L || r.saleUntil > now)
        return r.copy(
            priceNow = if (live) max(1, (r.price * (100 - r.salePct) + 50) / 100) else r.price,
            salePct = if (live) r.salePct else 0)
    }

    /**
     * A null id adds a new reward and any other id replaces the matching one; custom rewards store
     * 0 minutes.
     */
    override suspend fun saveReward(childId: String, id: Long?, r: RewardInput) {
        edit(childId) { s ->
            val saved = priced(Reward(id ?: id(), r.title.trim(), r.kind,
                if (r.custom) 0 else r.minutes, r.price, salePct = r.salePct,
                saleUntil = r.saleUntil,
                perDay = r.perDay, perWeek = r.perWeek, cooldownMin = r.cooldownMin, stock = r.stock,
                days = r.days.sorted(), paused = r.paused))
            // Non-custom rewards sort before custom ones, each group by ascending base price.
            s.copy(rewards = (if (id == null) s.rewards + saved else s.rewards.map { if (it.id == id) saved else it })
                .sortedWith(compareBy({ it.kind == "custom" }, { it.price })))
        }
    }

    override suspend fun deleteReward(childId: String, id: Long) {
        edit(childId) { s -> s.copy(rewards = s.rewards.filterNot { it.id == id }) }
    }

    override suspend fun cancelPurchase(childId: String, id: Long) {
        edit(childId) { s ->
            val r = s.redemptions.first { it.id == id }
            var next = s.copy(redemptions = s.redemptions.map {
                if (it.id == id) it.copy(status = "cancelled", decidedAt = now) else it
            })
            // Any positive price is refunded as a refund entry, so spent falls back by that
            // amount.
            if (r.price > 0) next = earn(next, r.price, tr("Отменено: ", "Cancelled: ", "Cancelado: ") + r.label(), "refund")
            next
        }
    }

    override suspend fun setGoal(childId: String, rewardId: Long) {
        edit(childId) { it.copy(goalRewardId = rewardId) }
    }

    override suspend fun shopHistory(childId: String): ShopHistory {
        val s = flow(childId).value ?: return ShopHistory(0, 0, 0, 0, emptyList(), emptyList(), emptyList())
        val today = LocalDate.now()
        // Subtracts weekday minus one, e.g. a Wednesday (3) goes back 2 days to Monday.
        val monday = today.minusDays(today.dayOfWeek.value - 1L).toString()
        // Dates are ISO yyyy-MM-dd strings, so string comparison matches date order. Only pending
        // and done purchases count toward the week.
        val week = s.redemptions.filter { (it.status == "pending" || it.status == "done") && it.date >= monday }
        return ShopHistory(
            weekSpent = week.sumOf { it.price },
            lastWeekSpent = 120,
            weekCount = week.count { !it.isRequest },
            weekMinutes = week.filter { it.kind != "custom" && it.status == "done" }.sumOf { it.minutes },
            byDay = (6 downTo 0).map { off ->
                val d = today.minusDays(off.toLong()).toString()
                d to s.redemptions.filter { (it.status == "pending" || it.status == "done") && it.date == d }
                    .sumOf { it.price }
            },
            top = s.redemptions.filter { !it.isRequest && (it.status == "pending" || it.status == "done") }
                .groupBy { it.label() }.map { (t, rs) ->
                    ShopHistory.TopReward(t, rs.size, rs.sumOf { it.price }) }
                .sortedByDescending { it.count }.take(5),
            items = s.redemptions)
    }

    /**
     * Goes through earn as an adjust entry: a positive delta also raises earned, while a negative
     * one lowers only the balance. A blank reason is replaced by a default text that depends on
     * the sign.
     */
    override suspend fun adjust(childId: String, delta: Int, reason: String) {
        edit(childId) { earn(it, delta,
            reason.ifBlank { if (delta > 0) tr("Бонус от родителя", "Bonus from parent", "Bono de los padres")
            else tr("Списано родителем", "Taken by parent", "Quitado por los padres") }, "adjust") }
    }

    /**
     * Replaces the whole config; no other field is touched.
     */
    override suspend fun setConfig(childId: String, c: TasksConfig) {
        edit(childId) { it.copy(config = c) }
    }
}
