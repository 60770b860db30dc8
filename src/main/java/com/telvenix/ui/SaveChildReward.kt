package com.telvenix.ui

import androidx.compose.runtime.MutableState
import com.telvenix.remote.ChildState
import com.telvenix.remote.ParentTasks
import com.telvenix.remote.RewardInput

internal suspend fun saveChildReward(tasks: ParentTasks, child: ChildState, d: TasksSheet, input: RewardInput, sheetState: MutableState<TasksSheet>) {
    // d must be EditReward or the cast throws; a null reward sends a null id.
    tasks.saveReward(child.id, (d as TasksSheet.EditReward).reward?.id, input)
    // Reached only if the save did not throw.
    sheetState.value = TasksSheet.Rewards
}
