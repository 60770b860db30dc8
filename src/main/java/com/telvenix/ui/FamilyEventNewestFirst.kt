/*
 * Compares events so a larger at sorts first, giving descending order.
 */
package com.telvenix.ui

import com.telvenix.remote.FamilyEvent

internal fun familyEventNewestFirst(a: FamilyEvent, b: FamilyEvent): Int = compareValues(b.at, a.at)
