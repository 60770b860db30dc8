/*
 * Forwards a redemption decision to decideRequest with the child's id, the redemption's id and the
 * ok flag, reading nothing else.
 */
package com.telvenix.ui

import com.telvenix.remote.ChildState
import com.telvenix.remote.ParentTasks
import com.telvenix.remote.Redemption

suspend fun decideRedemptionForChild(tasks: ParentTasks, child: ChildState, redemption: Redemption, ok: Boolean) {
    tasks.decideRequest(child.id, redemption.id, ok)
}
