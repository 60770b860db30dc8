/*
 * Passes the child's id, the bid's id and the accept flag unchanged to tasks.decideBid, suspending
 * until it returns.
 */
package com.telvenix.ui

import com.telvenix.remote.Bid
import com.telvenix.remote.ChildState
import com.telvenix.remote.ParentTasks

suspend fun decideBid19(tasks: ParentTasks, child: ChildState, bid: Bid, accept: Boolean) {
    tasks.decideBid(child.id, bid.id, accept)
}
