/*
 * Cancels the purchase named by the CancelPurchase sheet state through ParentTasks, then switches
 * the sheet to ShopHistory.
 */
package com.telvenix.ui

import androidx.compose.runtime.MutableState
import com.telvenix.remote.ChildState
import com.telvenix.remote.ParentTasks

internal suspend fun cancelChildPurchase(tasks: ParentTasks, child: ChildState, d: TasksSheet.CancelPurchase, sheetState: MutableState<TasksSheet>) {
    // History shows only after success.
    tasks.cancelPurchase(child.id, d.r.id)
    sheetState.value = TasksSheet.ShopHistory
}
