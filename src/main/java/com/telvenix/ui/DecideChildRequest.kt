/*
 * Passes the ok flag for a redemption request to ParentTasks under the child's id.
 */
package com.telvenix.ui

import com.telvenix.remote.ChildState
import com.telvenix.remote.ParentTasks
import com.telvenix.remote.Redemption

private suspend fun decideChildRequest(tasks: ParentTasks, child: ChildState, r: Redemption, ok: Boolean) {
    tasks.decideRequest(child.id, r.id, ok)
}
