/*
 * Sorts entries alphabetically by label; labels differing only in case tie.
 */
package com.telvenix.ui

import com.telvenix.data.InstalledApps

internal fun installedAppLabelOrder(a: InstalledApps.Entry, b: InstalledApps.Entry): Int =
    compareValues(a.label.lowercase(), b.label.lowercase())
