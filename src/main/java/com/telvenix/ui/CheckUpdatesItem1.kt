/*
 * Suspends while Updater.check runs, so callers need a coroutine scope.
 */
package com.telvenix.ui

import com.telvenix.remote.Updater

internal suspend fun checkUpdatesItem1() {
    Updater.check()
}
