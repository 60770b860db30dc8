/*
 * Sorts events by at in reverse, so larger values come first.
 */
package com.telvenix.ui

import com.telvenix.remote.FamilyEvent

private fun familyEventNewestFirst(a: FamilyEvent, b: FamilyEvent): Int = compareValues(b.at, a.at)
