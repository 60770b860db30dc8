/*
 * Passes a TasksConfig to ParentTasks.setConfig under the child's id.
 */
package com.telvenix.ui

import com.telvenix.remote.ChildState
import com.telvenix.remote.ParentTasks
import com.telvenix.remote.TasksConfig

internal suspend fun setChildConfig(tasks: ParentTasks, child: ChildState, config: TasksConfig) {
    tasks.setConfig(child.id, config)
}
