package com.telvenix.ui

import androidx.compose.runtime.MutableState
import com.telvenix.remote.ChildState
import com.telvenix.remote.ParentTasks

internal suspend fun cancelChildPurchase(tasks: ParentTasks, child: ChildState, d: TasksSheet, sheetState: MutableState<TasksSheet>) {
    // d must be CancelPurchase or the cast throws; history shows only after success.
    tasks.cancelPurchase(child.id, (d as TasksSheet.CancelPurchase).r.id)
    sheetState.value = TasksSheet.ShopHistory
}
