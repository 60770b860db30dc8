package com.telvenix.remote

import kotlinx.coroutines.flow.StateFlow

/** Tasks & Rewards controller surface for the parent. [state] holds the cached state of a
 *  child; [refresh] asks for a fresh one. */
interface ParentTasks {
    /** State of one child's tasks and rewards. */
    fun state(childId: String): StateFlow<TasksState?>

    /** Requests fresh state for [childId]. */
    suspend fun refresh(childId: String)

    // --- Tasks ----------------------------------------------------------------
    suspend fun createTask(childId: String, t: TaskInput)
    /**
     * Tasks are addressed by a Long id together with the owning childId.
     */
    suspend fun updateTask(childId: String, id: Long, t: TaskInput)
    suspend fun deleteTask(childId: String, id: Long)

    // --- Approvals --------------------------------------------------------------
    suspend fun approve(childId: String, runId: Long)
    /**
     * Unlike approve, returning a run carries a note.
     */
    suspend fun returnRun(childId: String, runId: Long, note: String)

    /** Photo of a task run, or null when unavailable. */
    suspend fun photo(childId: String, runId: Long): ByteArray?

    // --- Shop ---------------------------------------------------------------------
    suspend fun saveReward(childId: String, id: Long?, r: RewardInput)
    /**
     * Deletion needs an existing id, while saveReward also accepts a null id.
     */
    suspend fun deleteReward(childId: String, id: Long)
    /**
     * The goal is picked by reward id, the same id space used by saveReward and deleteReward.
     */
    suspend fun setGoal(childId: String, rewardId: Long)

    /** Approves or declines a request. */
    suspend fun decideRequest(childId: String, id: Long, approve: Boolean)

    /** Accepts or declines a bid. */
    suspend fun decideBid(childId: String, bidId: Long, accept: Boolean)
    suspend fun cancelPurchase(childId: String, id: Long)

    /** Shop history of the child. */
    suspend fun shopHistory(childId: String): ShopHistory

    // --- Ledger & config --------------------------------------------------------------
    /** Signed bonus/penalty with a reason. */
    suspend fun adjust(childId: String, delta: Int, reason: String)
    /**
     * Every call names the child, and the state it changes is read back from state(childId).
     */
    suspend fun setConfig(childId: String, c: TasksConfig)
}
