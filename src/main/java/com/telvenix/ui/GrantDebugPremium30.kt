package com.telvenix.ui

import com.telvenix.remote.FamilyRepository

// Тестовый Premium на 30 дней; ошибки игнорируются.
internal suspend fun grantDebugPremium30(repo: FamilyRepository) { runCatching { repo.setDebugPremium(30) } }
