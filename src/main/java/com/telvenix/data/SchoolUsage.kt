package com.telvenix.data

/** Souhrn používání aplikací během školní doby. */
data class SchoolUsage(
    val fromMin: Int,                       // školní doba v minutách od půlnoci
    val toMin: Int,
    val totalMs: Long,                      // celkový čas v ms
    val apps: List<Pair<String, Long>>,     // aplikace → čas v ms
)
