package com.telvenix.ui

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import kotlin.ranges.coerceIn

/**
 * Birth date as the player types it: digits in, dots inserted after the second
 * and fourth digit. The stored value is digits only ("01011990"); the dots exist
 * purely as the visual mask.
 */
object BirthDateMask : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val raw = text.text
        val out = buildString {
            raw.forEachIndexed { i, c ->
                if (i == 2 || i == 4) append('.')
                // Input past eight characters is not cut off; it keeps appending after the second
                // dot.
                append(c)
            }
        }
        val map = object : OffsetMapping {
            // After two digits the cursor skips one dot, after four both: 5 maps to 7, 8 maps to
            // 10.
            override fun originalToTransformed(offset: Int): Int =
                offset + (if (offset > 2) 1 else 0) + (if (offset > 4) 1 else 0)
            // A position just after a dot maps back before it: 3 maps to 2, 6 maps to 4.
            override fun transformedToOriginal(offset: Int): Int =
                (offset - (if (offset > 2) 1 else 0) - (if (offset > 5) 1 else 0))
                    .coerceIn(0, raw.length)
        }
        return TransformedText(AnnotatedString(out), map)
    }
}
