/*
 * Forwards requested minutes and a note unchanged to ChildTasks.askTime.
 */
package com.telvenix.ui

import android.content.Context
import com.telvenix.remote.ChildTasks

internal suspend fun askTime(context: Context, min: Int, note: String) {
    ChildTasks.askTime(context, min, note)
}
