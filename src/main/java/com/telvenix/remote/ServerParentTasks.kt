/*
 * Sends a parent's task and shop actions for one child to the server, and keeps that child's
 * latest tasks state in a flow. Every mutating call goes through act, which runs the request
 * through family.api, parses the reply as a TasksState and publishes it to the child's flow.
 * Observers of state therefore see each change without a separate refresh. A child's flow is
 * created on first use and stays null until the first successful reply.
 */
package com.telvenix.remote

import com.telvenix.logic.Lang
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

// Клиент Задач и Магазина в режиме сервер (сервер-режим). Состояние каждого
// ребёнка хранится в StateFlow. Каждая мутация возвращает свежий снимок и
// кладёт его в поток — список Задач обновляется сразу.
class ServerParentTasks(private val family: ServerFamily) : ParentTasks {

    /**
     * Keyed by child id; getOrPut on a ConcurrentMap uses putIfAbsent, so concurrent first calls
     * for one child all get the same flow.
     */
    private val states = ConcurrentHashMap<String, MutableStateFlow<TasksState?>>()
    private fun flow(childId: String) = states.getOrPut(childId) { MutableStateFlow(null) }

    override fun state(childId: String): StateFlow<TasksState?> = flow(childId)

    /**
     * If the request or parsing throws, the flow keeps its previous value and the exception
     * reaches the caller, since nothing here catches it.
     */
    private suspend fun act(childId: String, block: (String) -> JSONObject) {
        val body = family.api(block)
        flow(childId).value = TasksState.parse(body)
    }

    /**
     * Prefix for every path below, e.g. child c1 gives /children/c1.
     */
    fun base(childId: String) = "/children/$childId"

    /**
     * Adds the current Lang value as the lang query parameter.
     */
    override suspend fun refresh(childId: String) =
        act(childId) { Api.get("${base(childId)}/tasks?lang=${Lang.current}", it) }

    override suspend fun createTask(childId: String, t: TaskInput) =
        act(childId) { Api.post("${base(childId)}/tasks", it, t.toJson()) }

    override suspend fun updateTask(childId: String, id: Long, t: TaskInput) =
        act(childId) { Api.put("${base(childId)}/tasks/$id", it, t.toJson()) }

    override suspend fun deleteTask(childId: String, id: Long) =
        act(childId) { Api.delete("${base(childId)}/tasks/$id", it) }

    override suspend fun approve(childId: String, runId: Long) =
        act(childId) { Api.post("${base(childId)}/runs/$runId/approve", it) }

    override suspend fun returnRun(childId: String, runId: Long, note: String) =
        act(childId) {
            Api.post("${base(childId)}/runs/$runId/return", it, JSONObject().put("note", note))
        }

    /**
     * Any failure, including one thrown by family.api, is swallowed by runCatching and returned as
     * null.
     */
    override suspend fun photo(childId: String, runId: Long): ByteArray? = runCatching {
        family.api { Api.raw("GET", "${base(childId)}/runs/$runId/photo", it, null, "") }
    }.getOrNull()

    override suspend fun decideBid(childId: String, bidId: Long, accept: Boolean) =
        act(childId) {
            // The flag picks the last path segment: bid 7 with accept false posts to
            // /children/{childId}/bids/7/decline.
            Api.post("${base(childId)}/bids/$bidId/${if (accept) "accept" else "decline"}", it)
        }

    override suspend fun decideRequest(childId: String, id: Long, approve: Boolean) =
        act(childId) {
            Api.post("${base(childId)}/redemptions/$id/${if (approve) "approve" else "decline"}", it)
        }

    override suspend fun saveReward(childId: String, id: Long?, r: RewardInput) {
        // Serialized once before the request; a null id creates a reward with POST, and any other
        // id updates that reward with PUT.
        val body = r.toJson()
        act(childId) {
            if (id == null) Api.post("${base(childId)}/rewards", it, body)
            else Api.put("${base(childId)}/rewards/$id", it, body)
        }
    }

    override suspend fun deleteReward(childId: String, id: Long) =
        act(childId) { Api.delete("${base(childId)}/rewards/$id", it) }

    override suspend fun cancelPurchase(childId: String, id: Long) =
        act(childId) { Api.post("${base(childId)}/redemptions/$id/cancel", it) }

    override suspend fun setGoal(childId: String, rewardId: Long) =
        act(childId) { Api.put("${base(childId)}/goal", it, JSONObject().put("rewardId", rewardId)) }

    override suspend fun shopHistory(childId: String): ShopHistory =
        withContext(Dispatchers.IO) {
            ShopHistory.parse(family.api { Api.get("${base(childId)}/shop", it) })
        }

    override suspend fun adjust(childId: String, delta: Int, reason: String) =
        act(childId) {
            Api.post("${base(childId)}/points", it,
                JSONObject().put("delta", delta).put("reason", reason))
        }

    override suspend fun setConfig(childId: String, c: TasksConfig) =
        act(childId) {
            // All five config fields go together in one PUT body.
            Api.put("${base(childId)}/tasks-config", it, JSONObject()
                .put("timeCapMin", c.timeCapMin).put("maxTaken", c.maxTaken)
                .put("streakBonus", c.streakBonus).put("dealPct", c.dealPct)
                .put("weeklyReset", c.weeklyReset))
        }
}
