/*
 * Sealed set of cabinet-screen dialogs, so a when over them can be exhaustive without an else
 * branch.
 */
package com.telvenix.ui

import com.telvenix.remote.Reward
import com.telvenix.remote.TaskDef
import com.telvenix.remote.TaskRun

/** Dialogs the cabinet screen can show. */
internal sealed interface CabinetDialog {
    data object Pin : CabinetDialog
    /**
     * Variants that act on one item carry it, while the data objects need none.
     */
    data class Bid(val task: TaskDef) : CabinetDialog
    data class Abandon(val run: TaskRun) : CabinetDialog
    data class Buy(val reward: Reward) : CabinetDialog
    data class Submit(val run: TaskRun) : CabinetDialog
    data object AskTime : CabinetDialog
    data object Theme : CabinetDialog
    data object Avatar : CabinetDialog
}
