/*
 * Sets the child's goal in ParentTasks to the given id.
 */
package com.telvenix.ui

import com.telvenix.remote.ChildState
import com.telvenix.remote.ParentTasks

internal suspend fun setChildGoal(tasks: ParentTasks, child: ChildState, id: Long) {
    tasks.setGoal(child.id, id)
}
