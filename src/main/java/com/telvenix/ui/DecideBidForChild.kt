/*
 * Forwards a bid decision by passing the child's id, the bid's id and the accept flag to
 * decideBid.
 */
package com.telvenix.ui

import com.telvenix.remote.Bid
import com.telvenix.remote.ChildState
import com.telvenix.remote.ParentTasks

suspend fun decideBidForChild(tasks: ParentTasks, child: ChildState, bid: Bid, accept: Boolean) {
    tasks.decideBid(child.id, bid.id, accept)
}
