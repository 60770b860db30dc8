package com.telvenix.ui

import android.content.Context
import com.telvenix.remote.ChildTasks
import com.telvenix.remote.Reward
import com.telvenix.remote.TasksState

/** Ставит награду целью или снимает цель, если она уже выбрана. */
internal suspend fun setGoalRewardA(ctx: Context, s: TasksState, r: Reward) {
    // Picking the reward that is already the goal sends 0L, which clears the goal.
    val newId = if (s.goalRewardId == r.id) 0L else r.id
    ChildTasks.setGoal(ctx, newId)
}
