package com.telvenix.ui

import android.content.Context
import com.telvenix.remote.ChildTasks
import com.telvenix.remote.TaskDef

internal suspend fun takeTaskDefault(context: Context, task: TaskDef) {
    // Identical to takeTaskAnime: only task.id reaches ChildTasks.take.
    ChildTasks.take(context, task.id)
}
