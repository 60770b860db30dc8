package com.telvenix.remote

/** Is the paid tier on *right now*, judged from the latest known expiry? */
fun FamilyRepository.premiumNow(): Boolean =
    premiumUntil.value > System.currentTimeMillis()
