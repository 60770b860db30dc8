package com.telvenix.ui

/** Тариф. */
data class IndPlan(
    val id: String,
    val title: String,
    val price: String,
    val per: String,
    val badge: String?,
)
