package com.telvenix.ui

import android.content.Context
import com.telvenix.remote.ChildTasks

internal suspend fun bidTask(context: Context, dialog: CabinetDialog.Bid, points: Int) {
    // Points are forwarded as given.
    ChildTasks.bid(context, dialog.task.id, points)
}
