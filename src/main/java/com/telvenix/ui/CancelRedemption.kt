/*
 * Suspends while ChildTasks.cancelRequest receives only the redemption's id, with the given
 * context.
 */
package com.telvenix.ui

import android.content.Context
import com.telvenix.remote.ChildTasks
import com.telvenix.remote.Redemption

internal suspend fun cancelRedemption(context: Context, r: Redemption) { ChildTasks.cancelRequest(context, r.id) }
