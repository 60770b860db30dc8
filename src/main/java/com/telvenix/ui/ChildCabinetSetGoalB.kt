/*
 * Toggles which reward is the goal and saves the choice through ChildTasks.
 */
package com.telvenix.ui

import android.content.Context
import com.telvenix.remote.ChildTasks
import com.telvenix.remote.Reward
import com.telvenix.remote.TasksState

internal suspend fun setGoalRewardB(ctx: Context, s: TasksState, r: Reward) {
    // If the goal is 5, picking reward 5 gives 0L and picking reward 7 gives 7.
    val newId = if (s.goalRewardId == r.id) 0L else r.id
    ChildTasks.setGoal(ctx, newId)
}
