/*
 * Same descending comparator on at, with its arguments swapped for newest-first.
 */
package com.telvenix.ui

import com.telvenix.remote.FamilyEvent

private fun familyEventNewestFirst(a: FamilyEvent, b: FamilyEvent): Int = compareValues(b.at, a.at)
