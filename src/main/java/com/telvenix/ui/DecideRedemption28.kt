/*
 * Passes the child's id, the redemption's id and the ok flag unchanged to tasks.decideRequest,
 * suspending until that call returns.
 */
package com.telvenix.ui

import com.telvenix.remote.ChildState
import com.telvenix.remote.ParentTasks
import com.telvenix.remote.Redemption

suspend fun decideRedemption28(tasks: ParentTasks, child: ChildState, redemption: Redemption, ok: Boolean) {
    tasks.decideRequest(child.id, redemption.id, ok)
}
