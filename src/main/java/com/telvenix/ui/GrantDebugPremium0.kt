package com.telvenix.ui

import com.telvenix.remote.FamilyRepository

// Снять тестовый Premium; ошибки игнорируются.
internal suspend fun grantDebugPremium0(repo: FamilyRepository) { runCatching { repo.setDebugPremium(0) } }
