package com.telvenix.ui

import com.telvenix.remote.Redemption
import com.telvenix.remote.Reward
import com.telvenix.remote.TaskDef
import com.telvenix.remote.TaskRun

/**
 * All open dialogs/sheets the screen can host. Keeping them in one sealed
 * hierarchy means a single `when` renders exactly one of them.
 */
internal sealed interface TasksSheet {
    data class Edit(val task: TaskDef?, val kind: String) : TasksSheet
    data class Return(val run: TaskRun) : TasksSheet
    /**
     * Sheets without a payload are data objects.
     */
    data object Rewards : TasksSheet
    data object ShopHistory : TasksSheet
    data class EditReward(val reward: Reward?) : TasksSheet
    /**
     * Data class equality compares ByteArray by reference, so two Photo sheets with identical
     * bytes are not equal.
     */
    data class Photo(val bytes: ByteArray) : TasksSheet
    data class CancelPurchase(val r: Redemption) : TasksSheet
    data object Adjust : TasksSheet
}
