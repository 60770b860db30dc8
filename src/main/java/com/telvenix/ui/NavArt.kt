/*
 * Draws a four-tile bottom navigation row whose tile images are found by drawable name at runtime.
 * All sizes come from the available width: each tile is a quarter of it, the height keeps a
 * 270:234 ratio, and the label font and position scale on the same grid. Tapping a tile reports
 * its index through onSelect, and the caller passes the chosen index back as selected.
 */
package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import com.telvenix.logic.tr

// Child-screen bottom nav: four equal tiles whose drawables are looked up by
// prefix, item key and active state, each with a label box laid over it.
@Composable
fun ArtChildNav(
    prefix: String,
    selected: Int,
    gender: String,
    labelTop: Int,
    labelSize: Int,
    modifier: Modifier = Modifier,
    profileArt: (@Composable (cell: Dp) -> Unit)? = null,
    onSelect: (Int) -> Unit,
    label: @Composable (text: String, active: Boolean, fontSize: TextUnit) -> Unit
) {
    // List order fixes the indices 0 to 3 used by onSelect and selected; gender "f" picks
    // profile_female, and any other value picks profile_male.
    val items = listOf(
        "home" to tr("Главная", "Home", "Inicio"),
        "tasks" to tr("Задания", "Tasks", "Tareas"),
        "shop" to tr("Магазин", "Shop", "Tienda"),
        (if (gender == "f") "profile_female" else "profile_male") to tr("Профиль", "Profile", "Perfil")
    )
    val ctx = LocalContext.current
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        // For a 360dp-wide row each tile is 90dp wide.
        val cell = maxWidth / 4
        // A 90dp cell gives a height of 90 × 234 / 270 = 78dp.
        val h = cell * 234f / 270f
        // labelSize is measured on the 270-unit tile width, so 27 with a 90dp cell gives 9dp, then
        // converted to sp with the current density.
        val labelSp = with(LocalDensity.current) { (cell * labelSize / 270f).toSp() }
        Row(
            modifier = Modifier.fillMaxWidth().height(h),
            verticalAlignment = Alignment.Top
        ) {
            // A selected value outside 0 to 3 leaves every tile inactive.
            items.forEachIndexed { i, (key, text) ->
                val active = i == selected
                // The name lookup is cached per prefix, item key and active state, so it does not
                // run on every recomposition.
                val resId = remember(prefix, key, active) {
                    // Builds a name such as "kid_nav_shop_active"; getIdentifier returns 0 when no
                    // drawable has that name.
                    ctx.resources.getIdentifier(
                        "${prefix}_nav_${key}_${if (active) "active" else "inactive"}",
                        "drawable", ctx.packageName
                    )
                }
                Box(
                    modifier = Modifier
                        .width(cell)
                        .height(h)
                        .clickable { onSelect(i) }
                        .semantics(mergeDescendants = true) {
                            // The tile and its label are merged into one node that accessibility
                            // reports as a tab with its selected state.
                            role = Role.Tab
                            this.selected = active
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    // When no drawable exists the image is skipped, but the tile still takes
                    // clicks and shows its label.
                    if (resId != 0) {
                        Image(
                            painter = painterResource(resId),
                            contentDescription = null,
                            modifier = Modifier.width(cell).height(h),
                            contentScale = ContentScale.FillBounds
                        )
                    }
                    // The fourth tile is the profile; its extra art is drawn by the caller.
                    if (i == 3) profileArt?.invoke(cell)
                    // labelTop 18 means no shift; with h = 78dp and labelTop 100 the label moves
                    // down 78 × 82 / 234 ≈ 27.3dp, and offset does not resize the tile.
                    Box(
                        modifier = Modifier
                            .width(cell)
                            // Label box is 72/234 of the tile height
                            .height(h * 72f / 234f)
                            .offset(y = h * (labelTop - 18f) / 234f),
                        contentAlignment = Alignment.Center
                    ) { label(text, active, labelSp) }
                }
            }
        }
    }
}
