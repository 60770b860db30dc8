/*
 * Descending order by at, because b is compared before a here.
 */
package com.telvenix.ui

import com.telvenix.remote.FamilyEvent

private fun familyEventNewestFirst(a: FamilyEvent, b: FamilyEvent): Int = compareValues(b.at, a.at)
