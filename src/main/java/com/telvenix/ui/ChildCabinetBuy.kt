package com.telvenix.ui

import android.content.Context
import com.telvenix.remote.ChildTasks

internal suspend fun buyReward(context: Context, dialog: CabinetDialog, pkg: String) {
    // Throws ClassCastException unless the dialog is CabinetDialog.Buy; pkg goes with reward.id.
    ChildTasks.buy(context, (dialog as CabinetDialog.Buy).reward.id, pkg)
}
