/*
 * Holds button labels as RowScope composable lambdas stored once in an object, so callers pass the
 * same instance on every composition. Each label shows one Text, and most pass Russian, English
 * and Spanish variants to tr to choose the string.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.telvenix.logic.tr

internal object BlockActivitySingletons {
    val goHomeScreen: @Composable RowScope.() -> Unit = {
        Text(
            tr("На главный экран", "Go to home screen", "Ir a la pantalla de inicio")
        )
    }
    /**
     * The OK label is the same in all three languages, so it does not go through tr.
     */
    val okButton: @Composable RowScope.() -> Unit = { Text("OK") }
    val askButton: @Composable RowScope.() -> Unit = {
        Text(tr("Попросить", "Ask", "Pedir"))
    }
    val cancelButton: @Composable RowScope.() -> Unit = {
        Text(tr("Отмена", "Cancel", "Cancelar"))
    }
    val callParentButton: @Composable RowScope.() -> Unit = {
        Text(
            tr("Позвонить маме или папе",
                "Call your parent",
                "Llamar a tu padre o madre")
        )
    }
    /**
     * Unlike the other labels, its text comes from wifiText() and its color is set explicitly from
     * Lw.ink.
     */
    val wifiTextButton: @Composable RowScope.() -> Unit = {
        Text(
            text = wifiText(),
            color = Lw.ink
        )
    }
    val unlockButton: @Composable RowScope.() -> Unit = {
        Text(
            tr("Я родитель — разблокировать",
                "I'm the parent — unlock",
                "Soy el padre o la madre — desbloquear")
        )
    }
}
