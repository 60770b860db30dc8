package com.telvenix.ui

import com.telvenix.remote.ChildState
import com.telvenix.remote.ParentTasks
import com.telvenix.remote.TaskInput

internal suspend fun saveChildTask(tasks: ParentTasks, child: ChildState, d: TasksSheet, input: TaskInput) {
    // d must be TasksSheet.Edit or the cast throws; null task creates, otherwise updates.
    if ((d as TasksSheet.Edit).task == null) tasks.createTask(child.id, input)
    else tasks.updateTask(child.id, (d as TasksSheet.Edit).task!!.id, input)
}
