package com.telvenix.ui

// Какой «экран» сейчас показывать — строго одно из состояний.
internal enum class Screen { Role, Setup, Child, Parent, Apps, ParentPhone }
