/*
 * Passes the task's id, not the whole TaskDef, to ChildTasks.take.
 */
package com.telvenix.ui

import android.content.Context
import com.telvenix.remote.ChildTasks
import com.telvenix.remote.TaskDef

private suspend fun takeTask(context: Context, task: TaskDef) { ChildTasks.take(context, task.id) }
