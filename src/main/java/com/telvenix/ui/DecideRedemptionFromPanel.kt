/*
 * Has the same effect as decideRedemptionForChild: only the two ids and the ok flag reach
 * decideRequest, which it awaits.
 */
package com.telvenix.ui

import com.telvenix.remote.ChildState
import com.telvenix.remote.ParentTasks
import com.telvenix.remote.Redemption

suspend fun decideRedemptionFromPanel(tasks: ParentTasks, child: ChildState, redemption: Redemption, ok: Boolean) {
    tasks.decideRequest(child.id, redemption.id, ok)
}
