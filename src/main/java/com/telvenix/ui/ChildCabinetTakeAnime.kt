/*
 * Takes a task by sending only its id to ChildTasks.take.
 */
package com.telvenix.ui

import android.content.Context
import com.telvenix.remote.ChildTasks
import com.telvenix.remote.TaskDef

internal suspend fun takeTaskAnime(context: Context, task: TaskDef) {
    ChildTasks.take(context, task.id)
}
