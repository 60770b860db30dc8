package com.telvenix.remote

import android.content.Context

import com.telvenix.data.Prefs
import com.telvenix.logic.Lang
import com.telvenix.logic.TrustedClock

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/** Holds the fetched task list so every screen reads from one source. */
object ChildTasks {
    val state = MutableStateFlow<TasksState?>(null)

    /** Paint the last snapshot written before a reboot or process death. */
    fun load(ctx: Context) {
        // A state already in memory is newer than the cache, so the cache never overwrites it.
        if (state.value != null) return
        val cached = Prefs(ctx).tasksCache ?: return
        // A corrupt or unparsable cache is ignored and the state stays null.
        runCatching {
            state.value = forToday(TasksState.parse(org.json.JSONObject(cached)))
                .withPending(ctx)
        }
    }

    /** Never paint status from a snapshot that belongs to another day. */
    private fun forToday(s: TasksState): TasksState {
        val today = TrustedClock.today().toString()
        return if (s.today == today) s else s.copy(today = today)
    }

    private fun save(ctx: Context, o: org.json.JSONObject) {
        val p = Prefs(ctx)
        o.put("_savedAt", System.currentTimeMillis())
        p.tasksCache = o.toString()
        val s = TasksState.parse(o)
        state.value = s.withPending(ctx)
        applyRewards(ctx, p, s)
    }

    /** Fetches the current task state after trying to deliver queued submits. */
    fun fetch(ctx: Context) {
        val token = Prefs(ctx).deviceToken ?: return
        // Flushing first lets the fetched state include submits just delivered; a flush failure
        // never blocks the fetch.
        runCatching { flushSubmits(ctx) }   // try to deliver anything waiting first
        val tz  = TrustedClock.zone().id
        val lang = Lang.current
        save(ctx, Api.get("/device/tasks?tz=$tz&lang=$lang", token))
    }

    private suspend fun act(ctx: Context, block: (String) -> org.json.JSONObject) {
        withContext(Dispatchers.IO) {
            val token = Prefs(ctx).deviceToken ?: throw ApiException(401, "not paired")
            save(ctx, block(token))   // server echoes the updated state - no second round-trip
        }
    }

    /** Full fetch off the main thread. */
    suspend fun refresh(ctx: Context) = withContext(Dispatchers.IO) { fetch(ctx) }

    /** Cheap pulse check: full fetch only when the server's rev moved or nothing is loaded yet. */
    fun sync(ctx: Context, rev: Int) {
        val p = Prefs(ctx)
        // A matching rev alone is not enough; with nothing loaded yet there is nothing to show.
        if (rev == p.tasksRev && state.value != null) return
        fetch(ctx)
        // Recorded only on success: if fetch throws, the old rev stays and the next pulse fetches
        // again.
        p.tasksRev = rev   // recorded only after the fetch has returned
    }

    /** Submit, uploading the verification photo first when there is one. Queues instead of
     *  throwing when the submit cannot reach the server; returns true when it was queued. */
    suspend fun submit(ctx: Context, runId: Long, photo: ByteArray?): Boolean =
        withContext(Dispatchers.IO) {
            val token = Prefs(ctx).deviceToken ?: throw ApiException(401, "not paired")
            val at = TrustedClock.now()   // the moment of the act, not of the eventual connection
            try {
                save(ctx, sendSubmit(token, runId, photo, 0))
                false
            } catch (e: ApiException) {
                // Code 0 means no response was received, so any other code is final.
                if (e.code != 0) throw e   // the server is there but said no
                queueSubmit(ctx, runId, photo, at)   // status 0 means it never arrived - try later
                true
            }
        }

    private fun sendSubmit(token: String, runId: Long, photo: ByteArray?, at: Long): org.json.JSONObject {
        // The photo goes first; if its upload throws, the submit is not sent either.
        if (photo != null) Api.raw("PUT", "/device/runs/$runId/photo" + if (at > 0) "?at=$at" else "",
            token, photo, "image/jpeg")
        // at > 0 marks the delayed delivery of a queued submit, stamped with its original time.
        return Api.post("/device/runs/$runId/submit", token,
            if (at > 0) org.json.JSONObject().put("at", at) else null)
    }

    // ---- durable submit queue ----------------------------------------------------------
    // The queue (runId -> time of the act) lives in prefs; each pending photo is a file.

    private fun pendingDir(ctx: Context) = java.io.File(ctx.filesDir, "pending-submits").apply { mkdirs() }
    private fun pending(ctx: Context): org.json.JSONObject =
        runCatching { org.json.JSONObject(Prefs(ctx).pendingSubmits ?: "{}") }
            .getOrElse { org.json.JSONObject() }
    /**
     * Serialises queueing and flushing so an entry written during a flush is not lost when the
     * flush rewrites the queue.
     */
    private val submitLock = Any()

    private fun queueSubmit(ctx: Context, runId: Long, photo: ByteArray?, at: Long) = synchronized(submitLock) {
        if (photo != null) java.io.File(pendingDir(ctx), "$runId.jpg").writeBytes(photo)
        Prefs(ctx).pendingSubmits = pending(ctx).put(runId.toString(), at).toString()
        state.value = state.value?.withPending(ctx)   // paint the run as submitted
    }

    /** Deliver every queued submit, oldest first (map keeps insertion order). A transient
     *  error ends the pass and is retried later; a definitive rejection drops that submit
     *  and the pass goes on. */
    fun flushSubmits(ctx: Context): Unit = synchronized(submitLock) {
        val p = Prefs(ctx)
        val token = p.deviceToken ?: return
        val q = pending(ctx)
        // The keys are copied because entries are removed while iterating.
        for (runId in q.keys().asSequence().toList()) {
            val photoFile = java.io.File(pendingDir(ctx), "$runId.jpg")
            try {
                save(ctx, sendSubmit(token, runId.toLong(),
                    if (photoFile.exists()) photoFile.readBytes() else null, q.getLong(runId)))
            } catch (e: ApiException) {
                // Any other code (e.g. 4xx) falls through and the submit is removed below.
                if (e.code == 0 || e.code >= 500) return   // transient - the photo file stays for next time
            }   // a definitive rejection is final too - drop it rather than retry forever
            // Saving after each item means a crash mid-pass redelivers at most the current submit.
            q.remove(runId)                        // checkpoint after each one
            photoFile.delete()
            p.pendingSubmits = q.toString()
        }
    }

    /** Queued runs are ours in the UI until the server says otherwise - this is what keeps a
     *  stale snapshot (a cache read, a fetch at boot) from reopening a task the child already did. */
    private fun TasksState.withPending(ctx: Context): TasksState {
        // With an empty queue the state is returned unchanged.
        val q = pending(ctx); if (q.length() == 0) return this
        return copy(runs = runs.map { r ->
            if (q.has(r.id.toString()) && r.open)
                r.copy(status = "submitted", submittedAt = q.getLong(r.id.toString()))
            else r
        })
    }

    suspend fun take(ctx: Context, taskId: Long) = act(ctx) { Api.post("/device/offers/$taskId/take", it) }
    suspend fun abandon(ctx: Context, runId: Long) = act(ctx) { Api.post("/device/runs/$runId/abandon", it) }
    suspend fun bid(ctx: Context, taskId: Long, points: Int) =
        act(ctx) { Api.post("/device/offers/$taskId/bid", it, org.json.JSONObject().put("points", points)) }

    /** A purchased reward is never executed here - only the parent's approval can make it real.
     *  pkg names the app an unlock reward applies to. */
    suspend fun buy(ctx: Context, rewardId: Long, pkg: String = "") =
        act(ctx) { Api.post("/device/rewards/$rewardId/buy", it, org.json.JSONObject().put("pkg", pkg)) }

    /** A request with no rule behind it enforces nothing until the parent approves. */
    suspend fun askTime(ctx: Context, minutes: Int, note: String = "") =
        act(ctx) { Api.post("/device/time-request", it, org.json.JSONObject().put("minutes", minutes).put("note", note)) }
    suspend fun askApp(ctx: Context, pkg: String, label: String, minutes: Int) =
        act(ctx) { Api.post("/device/app-request", it, org.json.JSONObject().put("pkg", pkg).put("label", label).put("minutes", minutes)) }

    suspend fun setGoal(ctx: Context, rewardId: Long) =
        act(ctx) { Api.put("/device/goal", it, org.json.JSONObject().put("rewardId", rewardId)) }


    /** Asks the server to cancel a redemption; a grant already applied is reversed in applyRewards. */
    suspend fun cancelRequest(ctx: Context, id: Long) =
        act(ctx) { Api.post("/device/redemptions/$id/cancel", it) }

    /** Applies today's approved redemptions once each (tracked by id) and reverses today's
     *  cancelled ones that had been applied, each at most once. Serialised: two saves on different
     *  threads (the cabinet's refresh, GuardService's sync loop) must not apply the same reward twice. */
    @Synchronized
    fun applyRewards(ctx: Context, prefs: Prefs = Prefs(ctx), s: TasksState) {
        val today = TrustedClock.today().toString()
        val applied = prefs.appliedRewards
        val now = TrustedClock.now()

        val reversed = prefs.revokedRewards
        // Only ids applied earlier and not yet reversed qualify, so each reversal happens at most
        // once.
        val cancelled = s.redemptions.filter {
            it.status == "cancelled" && it.kind != "custom" && it.date == today &&
                it.id.toString() in applied && it.id.toString() !in reversed
        }
        for (r in cancelled) {
            // Long arithmetic, e.g. 15 minutes = 900_000 ms.
            val ms = r.minutes * 60_000L
            when (r.kind) {
                "minutes" -> prefs.addBonus(-r.minutes)
                "bedtime" -> prefs.addEveningBonus(-r.minutes)
                "unlock" -> if (r.pkg.isNotBlank() && prefs.unlockedUntil(r.pkg) > now)
                    // The unlock is shortened by the granted span; an end in the past leaves the
                    // app locked.
                    prefs.unlockApp(r.pkg, prefs.unlockedUntil(r.pkg) - ms)
                "pause" -> if (prefs.pausedUntil != Long.MAX_VALUE && prefs.pausedUntil > now) {
                    val myGrant = prefs.pauseIsBought    // read before pausedUntil changes
                    // Never below zero, even when the remaining pause is shorter than the grant.
                    prefs.pausedUntil = (prefs.pausedUntil - ms).coerceAtLeast(0L)
                    if (myGrant) prefs.boughtPauseUntil = prefs.pausedUntil
                    prefs.settingsDirty = true
                }
            }
        }
        // Only the newest 200 ids are kept; the set keeps insertion order, so the oldest drop
        // first.
        if (cancelled.isNotEmpty()) prefs.revokedRewards = (reversed + cancelled.map { it.id.toString() })
            .toList().takeLast(200).toSet()

        val fresh = s.redemptions.filter {
            it.status == "done" && it.kind != "custom" && it.date == today && it.id.toString() !in applied
        }
        // Nothing new skips rewriting appliedRewards.
        if (fresh.isEmpty()) return
        for (r in fresh) {
            val ms = r.minutes * 60_000L
            when (r.kind) {
                "minutes" -> prefs.addBonus(r.minutes)
                "bedtime" -> prefs.addEveningBonus(r.minutes)
                "unlock" -> if (r.pkg.isNotBlank()) {
                    // E.g. unlocked until now+10 min plus a 30 min grant gives now+40 min; an
                    // expired unlock starts from now.
                    val end = maxOf(prefs.unlockedUntil(r.pkg), now) + ms  // timed, and stacks
                    prefs.unlockApp(r.pkg, end)
                }
                "pause" -> if (prefs.pausedUntil != Long.MAX_VALUE) {
                    prefs.pausedUntil = maxOf(prefs.pausedUntil, now) + ms   // stacks instead of replacing
                    prefs.boughtPauseUntil = prefs.pausedUntil               // remembered as a bought pause
                    prefs.settingsDirty = true
                }
            }
        }
        // Ids are recorded after all grants run, capped at the newest 200 like revokedRewards.
        prefs.appliedRewards = (applied + fresh.map { it.id.toString() }).toList().takeLast(200).toSet()
    }
}
