/*
 * Takes the run's id from the Return sheet instead of a run argument, then passes it with the
 * child id and note to returnRun.
 */
package com.telvenix.ui

import com.telvenix.remote.ChildState
import com.telvenix.remote.ParentTasks

internal suspend fun returnRunForChild(tasks: ParentTasks, child: ChildState, sheet: TasksSheet.Return, note: String) {
    tasks.returnRun(child.id, sheet.run.id, note)
}
