/*
 * Checks a lowercased title for any of several keys.
 */
package com.telvenix.ui

import kotlin.text.Regex

class ArtWords(title: String) {
    private val t = title.lowercase()
    private val words = t.split(Regex("[^\\p{L}]+")).filter { it.isNotEmpty() }
    /**
     * Keys starting a-z match the start of a letters-only word; other keys match anywhere in the
     * title.
     */
    fun has(vararg keys: String): Boolean = keys.any { k ->
        if (k[0] in 'a'..'z') words.any { it.startsWith(k) } else t.contains(k)
    }
}
