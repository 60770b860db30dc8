/*
 * Deletes a reward through ParentTasks, and sets the sheet back to Rewards only when that call
 * returns without throwing.
 */
package com.telvenix.ui

import androidx.compose.runtime.MutableState
import com.telvenix.remote.ChildState
import com.telvenix.remote.ParentTasks
import com.telvenix.remote.Reward

internal suspend fun deleteChildReward(tasks: ParentTasks, child: ChildState, r: Reward, sheetState: MutableState<TasksSheet>) {
    tasks.deleteReward(child.id, r.id)
    sheetState.value = TasksSheet.Rewards
}
