/*
 * Holds ready-made composable lambdas for the apps screen: "Done" labels, a search label, "All
 * apps" list headers and list-end spacers, each stored once as a val. Every piece of text goes
 * through tr, which receives the same phrase in Russian, English and Spanish. Each lambda's
 * receiver (RowScope, BoxScope, LazyItemScope or none) must match the scope of the slot it is
 * passed to.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.telvenix.logic.tr

// Shared composable lambdas used by the apps screen layouts.
object `ComposableSingletons$AppsScreenKt` {

    /**
     * The RowScope receiver fits row-shaped content slots such as a Material3 Button's content;
     * styledDoneLabel builds the same text.
     */
    internal val plainDoneLabel: @Composable RowScope.() -> Unit = {
        Text(text = tr("Готово", "Done", "Listo"))
    }

    /**
     * Having no receiver lets this lambda fill plain composable slots, such as a text field's
     * label parameter.
     */
    internal val searchFieldLabel: @Composable () -> Unit = {
        Text(text = tr("Поиск", "Search", "Buscar"))
    }

    /**
     * This is the same spacer as animeListEndSpacer: both are 20.np tall.
     */
    internal val nightListEndSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(20.np))
    }

    internal val allAppsHeader: @Composable LazyItemScope.() -> Unit = {
        GroupHeader(
            text = tr("Все приложения", "All apps", "Todas las apps")
        )
    }

    /**
     * Unlike the other headers, this one is sized in px: a 35 font size with 18.px start padding.
     */
    internal val worldAllAppsHeader: @Composable LazyItemScope.() -> Unit = {
        LwText(
            text = tr("Все приложения", "All apps", "Todas las apps"),
            sizePx = 35,
            weight = FontWeight.Black,
            modifier = Modifier.padding(start = 18.px, top = 40.px, bottom = 8.px)
        )
    }

    internal val worldBoardListEndSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(60.px))
    }

    /**
     * This header uses the same text as worldAllAppsHeader, but with a larger size (45) and wider
     * start padding (40.px).
     */
    internal val boardAllAppsHeader: @Composable LazyItemScope.() -> Unit = {
        FbText(
            text = tr("Все приложения", "All apps", "Todas las apps"),
            sizePx = 45,
            weight = FontWeight.Bold,
            modifier = Modifier.padding(start = 40.px, top = 30.px, bottom = 10.px)
        )
    }

    internal val styledDoneLabel: @Composable RowScope.() -> Unit = {
        Text(text = tr("Готово", "Done", "Listo"))
    }

    /**
     * Each first string ends in a space, so first followed by second spells the same title as the
     * other "All apps" headers.
     */
    internal val nightAllAppsHeader: @Composable LazyItemScope.() -> Unit = {
        NcTitleText(
            first = tr("Все ", "All ", "Todas "),
            second = tr("приложения", "apps", "las apps"),
            size = 56,
            modifier = Modifier.padding(start = 10.np, top = 20.np)
        )
    }

    /**
     * The ribbon has only vertical padding, so its horizontal position comes from the enclosing
     * list.
     */
    internal val animeAllAppsHeader: @Composable LazyItemScope.() -> Unit = {
        AnRibbon(
            text = tr("Все приложения", "All apps", "Todas las apps"),
            size = 54,
            modifier = Modifier.padding(top = 20.np, bottom = 6.np)
        )
    }

    internal val animeListEndSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(20.np))
    }

    /**
     * Modifier.align exists only inside BoxScope, which is why this label needs that receiver. The
     * padding comes after align, so the text sits 40.np in from the box's start edge.
     */
    internal val nightDoneLabel: @Composable BoxScope.() -> Unit = {
        NcDisplay(
            text = tr("Готово", "Done", "Listo"),
            size = 50,
            modifier = Modifier.align(Alignment.CenterStart)
                .padding(start = 40.np)
        )
    }
}
