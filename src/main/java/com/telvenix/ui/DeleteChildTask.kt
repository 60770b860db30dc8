/*
 * Deletes a task definition through ParentTasks by the child's id and the task's id.
 */
package com.telvenix.ui

import com.telvenix.remote.ChildState
import com.telvenix.remote.ParentTasks
import com.telvenix.remote.TaskDef

internal suspend fun deleteChildTask(tasks: ParentTasks, child: ChildState, t: TaskDef) {
    tasks.deleteTask(child.id, t.id)
}
