/*
 * Does the same as decideBidForChild: the child id, the bid id and the ok flag go to decideBid.
 */
package com.telvenix.ui

import com.telvenix.remote.Bid
import com.telvenix.remote.ChildState
import com.telvenix.remote.ParentTasks

suspend fun decideBidFromPanel(tasks: ParentTasks, child: ChildState, bid: Bid, ok: Boolean) {
    tasks.decideBid(child.id, bid.id, ok)
}
