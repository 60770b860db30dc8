/*
 * Hands the child's id and the run's id to tasks.approve, suspending until that call returns.
 */
package com.telvenix.ui

import com.telvenix.remote.ChildState
import com.telvenix.remote.ParentTasks
import com.telvenix.remote.TaskRun

suspend fun approveTaskRun18(tasks: ParentTasks, child: ChildState, run: TaskRun) {
    tasks.approve(child.id, run.id)
}
