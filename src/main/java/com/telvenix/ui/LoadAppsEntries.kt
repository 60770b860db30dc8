/*
 * Runs the given suspending loader and returns its list unchanged.
 */
package com.telvenix.ui

import com.telvenix.data.InstalledApps

internal suspend fun loadAppsEntries(
    loadApps: suspend () -> List<InstalledApps.Entry>,
): List<InstalledApps.Entry> = loadApps()
