package com.telvenix.ui

import com.telvenix.remote.FamilyRepository

// Снять тестовый Premium; ошибки игнорируются.
private suspend fun grantDebugPremium0(repo: FamilyRepository) { runCatching { repo.setDebugPremium(0) } }
