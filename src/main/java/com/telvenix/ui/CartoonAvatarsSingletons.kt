/*
 * Holds the remove-photo button label as a RowScope lambda created once, passing Russian, English
 * and Spanish variants to tr.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.telvenix.logic.tr

internal object CartoonAvatarsSingletons {
    val removePhotoButton: @Composable RowScope.() -> Unit = {
        Text(
            tr("Убрать фото", "Remove photo", "Quitar foto")
        )
    }
}
