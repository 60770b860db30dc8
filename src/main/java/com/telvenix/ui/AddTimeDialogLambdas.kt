/*
 * Holds the labels of a time-adding dialog as top-level composable lambdas, so every use refers to
 * the same lambda object. Each label passes its Russian, English and Spanish wording to tr and
 * shows the result in a Text.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.telvenix.logic.tr

/**
 * The RowScope receiver matches the content slot of Material3 buttons.
 */
internal val addTextLambda: @Composable RowScope.() -> Unit = {

    Text(tr("Добавить", "Add", "Añadir"))

}

internal val cancelTextLambda: @Composable RowScope.() -> Unit = {

    Text(tr("Отмена", "Cancel", "Cancelar"))

}

/**
 * No receiver, so this lambda and ownMinutesLambda can be called from any composable context.
 */
internal val addToDailyLimitLambda: @Composable () -> Unit = {

    Text(

        tr(

            "Добавить к дневному лимиту",

            "Add to the daily limit",

            "Añadir al límite diario",

        ),

    )

}

internal val ownMinutesLambda: @Composable () -> Unit = {

    Text(tr("Своё число минут", "Your own number of minutes", "Tus propios minutos"))

}
