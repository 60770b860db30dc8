/*
 * Passes a points delta and its reason to ParentTasks under the child's id.
 */
package com.telvenix.ui

import com.telvenix.remote.ChildState
import com.telvenix.remote.ParentTasks

internal suspend fun adjustChildPoints(tasks: ParentTasks, child: ChildState, delta: Int, reason: String) {
    tasks.adjust(child.id, delta, reason)
}
