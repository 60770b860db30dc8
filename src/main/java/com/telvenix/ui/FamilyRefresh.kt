/*
 * Best-effort family refresh that acts only on server-backed repositories.
 */
package com.telvenix.ui

import com.telvenix.remote.FamilyRepository
import com.telvenix.remote.ServerFamily

suspend fun refreshFamily(repository: FamilyRepository) {
    // Other repository types do nothing, and any exception from refresh is swallowed.
    runCatching { (repository as? ServerFamily)?.refresh() }
}
