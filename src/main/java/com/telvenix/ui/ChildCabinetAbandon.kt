package com.telvenix.ui

import android.content.Context
import com.telvenix.remote.ChildTasks

internal suspend fun abandonRun(context: Context, dialog: CabinetDialog) {
    // Throws ClassCastException unless the dialog is CabinetDialog.Abandon; only run.id is sent.
    ChildTasks.abandon(context, (dialog as CabinetDialog.Abandon).run.id)
}
