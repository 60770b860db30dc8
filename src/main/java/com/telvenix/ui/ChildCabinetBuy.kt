/*
 * Buys the reward shown in a Buy cabinet dialog through ChildTasks.buy.
 */
package com.telvenix.ui

import android.content.Context
import com.telvenix.remote.ChildTasks

internal suspend fun buyReward(context: Context, dialog: CabinetDialog.Buy, pkg: String) {
    // pkg goes with reward.id.
    ChildTasks.buy(context, dialog.reward.id, pkg)
}
