package com.telvenix.ui

import com.telvenix.remote.ChildState
import com.telvenix.remote.ParentTasks

internal suspend fun returnRunForChild(tasks: ParentTasks, child: ChildState, sheet: TasksSheet, note: String) {
    // The caller must pass a Return sheet, because any other TasksSheet kind throws
    // ClassCastException here.
    val s = sheet as TasksSheet.Return
    tasks.returnRun(child.id, s.run.id, note)
}
