package com.telvenix.ui

import android.content.Context
import com.telvenix.remote.ChildTasks

internal suspend fun bidTask(context: Context, dialog: CabinetDialog, points: Int) {
    // Throws ClassCastException unless the dialog is CabinetDialog.Bid; points are forwarded as
    // given.
    ChildTasks.bid(context, (dialog as CabinetDialog.Bid).task.id, points)
}
