/*
 * Holds two named icons at size 66 and a text lambda that renders its string argument, capped at
 * two lines.
 */
package com.telvenix.ui

import androidx.compose.runtime.Composable

internal val trophyIconLambda: @Composable () -> Unit = { AnIcon("trophy", 66) }

internal val eyeIconLambda: @Composable () -> Unit = { AnIcon("eye", 66) }

internal val textLambda: @Composable (String) -> Unit = { c ->

    AnText(c, 30, An.text, maxLines = 2)

}
