/*
 * Pairs each tone with a fill colour and a lowercase key, and builds button frame ids from that
 * key.
 */
package com.telvenix.ui

import androidx.compose.ui.graphics.Color

// 语气：填充色与素材 key，并提供按钮底板 id 的查表。
enum class AnTone(val fill: Color, val key: String) {
    PAPER(An.paper, "paper"),
    MINT(An.mint, "mint"),
    PEACH(An.peach, "peach"),
    LAVENDER(An.lavender, "lavender"),
    GOLD(An.gold, "gold"),
    SLATE(An.slate, "slate");

    /** 按钮底板 id；peach/slate 退到 label。 */
    fun buttonFrame(state: String): String = when {
        // The key decides the result: MINT.buttonFrame("pressed") gives
        // "button-mint-pressed-frame", but PEACH with any state gives "label-peach" because state
        // is ignored here.
        key == "peach" || key == "slate" -> "label-$key"
        else -> "button-$key-$state-frame"
    }

    /** 语气对应的前景色。 */
    val onTone: Color get() = if (key == "slate") An.paper else An.ink
}
