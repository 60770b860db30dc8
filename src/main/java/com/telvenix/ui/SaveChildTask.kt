/*
 * Saves task input through ParentTasks, choosing create or update from the Edit sheet state.
 */
package com.telvenix.ui

import com.telvenix.remote.ChildState
import com.telvenix.remote.ParentTasks
import com.telvenix.remote.TaskInput

internal suspend fun saveChildTask(tasks: ParentTasks, child: ChildState, d: TasksSheet.Edit, input: TaskInput) {
    // A null task creates, otherwise updates.
    if (d.task == null) tasks.createTask(child.id, input)
    else tasks.updateTask(child.id, d.task.id, input)
}
