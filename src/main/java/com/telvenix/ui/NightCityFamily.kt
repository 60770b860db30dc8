package com.telvenix.ui

import com.telvenix.remote.FamilyRepository
import com.telvenix.remote.ServerFamily

/** Refreshes the family when the repository is a ServerFamily; failures are ignored. */
suspend fun refreshFamily(repo: FamilyRepository) {
    // Other repository types do nothing, and a refresh error never reaches the caller.
    runCatching { (repo as? ServerFamily)?.refresh() }
}
