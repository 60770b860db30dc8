/*
 * Asks ChildTasks to abandon the run held by an Abandon cabinet dialog.
 */
package com.telvenix.ui

import android.content.Context
import com.telvenix.remote.ChildTasks

internal suspend fun abandonRun(context: Context, dialog: CabinetDialog.Abandon) {
    // Only run.id is sent.
    ChildTasks.abandon(context, dialog.run.id)
}
