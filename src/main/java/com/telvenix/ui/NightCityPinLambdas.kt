/*
 * Provides two private Box content lambdas that each centre one localized label at size 38 using
 * BoxScope's align modifier.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.telvenix.logic.tr

/**
 * tr receives Russian, English and Spanish text in that order.
 */
private val cancelLambda: @Composable BoxScope.() -> Unit = { NcDisplay(tr("Отмена", "Cancel", "Cancelar"), 38, modifier = Modifier.align(Alignment.Center)) }

private val signInLambda: @Composable BoxScope.() -> Unit = { NcDisplay(tr("Войти", "Sign in", "Entrar"), 38, modifier = Modifier.align(Alignment.Center)) }
