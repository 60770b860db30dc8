/*
 * Saves reward input through ParentTasks, passing the edited reward's id if there is one, and sets
 * the sheet to Rewards once that call returns.
 */
package com.telvenix.ui

import androidx.compose.runtime.MutableState
import com.telvenix.remote.ChildState
import com.telvenix.remote.ParentTasks
import com.telvenix.remote.RewardInput

internal suspend fun saveChildReward(tasks: ParentTasks, child: ChildState, d: TasksSheet.EditReward, input: RewardInput, sheetState: MutableState<TasksSheet>) {
    // A null reward sends a null id.
    tasks.saveReward(child.id, d.reward?.id, input)
    sheetState.value = TasksSheet.Rewards
}
