/*
 * Lists the two field kinds, SCHEDULE and LIMIT, as fixed selectable keys.
 */
package com.telvenix.ui

enum class WeekField { SCHEDULE, LIMIT }
