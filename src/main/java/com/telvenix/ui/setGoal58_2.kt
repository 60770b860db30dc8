package com.telvenix.ui

import android.content.Context
import com.telvenix.remote.ChildTasks
import com.telvenix.remote.Reward
import com.telvenix.remote.TasksState

/**
 * Clear-or-set is decided from the given st snapshot, not a fresh read.
 */
private suspend fun setGoal(context: Context, st: TasksState, r: Reward) {
    // Selecting the current goal again clears it (0L).
    ChildTasks.setGoal(context, if (st.goalRewardId == r.id) 0L else r.id)
}
