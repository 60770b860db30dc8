package com.telvenix.ui

import com.telvenix.remote.FamilyEvent

/**
 * The arguments are swapped so later at values sort first.
 */
private fun familyEventNewestFirst(a: FamilyEvent, b: FamilyEvent): Int = compareValues(b.at, a.at)
