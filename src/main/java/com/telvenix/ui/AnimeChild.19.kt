package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import com.telvenix.logic.tr

@Composable
fun AnimeChildNav(
    selected: Int, kidAvatar: String?, gender: String?,
    photo: ImageBitmap? = null, onSelect: (Int) -> Unit,
) {
    // List order fixes the indices that onSelect receives and that selected is matched against: 0
    // home, 1 tasks, 2 shop, 3 profile. A selected value outside 0..3 leaves every cell inactive.
    val items = listOf(
        "home" to tr("Главная", "Home", "Inicio"),
        "tasks" to tr("Задания", "Tasks", "Tareas"),
        "shop" to tr("Магазин", "Shop", "Tienda"),
        "profile" to tr("Профиль", "Profile", "Perfil"),
    )
    Column(
        Modifier.fillMaxWidth().background(An.Night),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 3px "solid paper" hairline at top — separates nav from content.
        Box(Modifier.fillMaxWidth().height(3.np).background(An.Paper.copy(alpha = 0.85f)))

        // Row of equally weighted nav cells.
        Row(
            Modifier.fillMaxWidth().height(215.np)
                .padding(horizontal = 11.np, vertical = 12.np),
            horizontalArrangement = Arrangement.spacedBy(8.np),
            verticalAlignment = Alignment.Top,
        ) {
            items.forEachIndexed { i, (key, label) ->
                val active = i == selected
                // Framed, clickable cell: icon area, ink bar, label.
                Column(
                    Modifier.weight(1f).fillMaxSize()
                        .anFrame(if (active) "label-mint" else "label-paper", intArrayOf(36, 24, 36, 24))
                        .clickable { onSelect(i) }.semantics { contentDescription = label },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(
                        Modifier.weight(1f).fillMaxWidth().padding(top = 8.np),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Icon source, by key:
                        //   profile → night-kid portrait, or CartoonAvatar when
                        //     a photo or an avatar key is present;
                        //   otherwise → drawable "an_nav_nav_<key>_<active|inactive>"
                        //     (profile falls back to profile_female / profile_male).
                        if (key == "profile" && photo == null && isNightKid(kidAvatar)) {
                            Image(
                                painterResource(anPortraitRes(kidAvatar)),
                                null,
                                Modifier.size(120.np),
                                alignment = BiasAlignment(0f, -0.8f),
                                contentScale = ContentScale.Crop,
                            )
                        } else if (key == "profile" && (photo != null || !kidAvatar.isNullOrEmpty())) {
                            // An empty avatar key is passed as null, so with only a photo present
                            // CartoonAvatar gets no key.
                            CartoonAvatar(kidAvatar?.takeIf { it.isNotEmpty() }, size = 120.np, photo = photo)
                        } else {
                            val iconKey = if (key == "profile") {
                                // Any gender other than "f", including null, falls back to the
                                // male icon.
                                if (gender == "f") "profile_female" else "profile_male"
                            } else key
                            val ctx = LocalContext.current
                            // Looking up a drawable by name is slow, so the id is cached until
                            // iconKey or active changes.
                            val resId = remember(iconKey, active) {
                                val suffix = if (active) "active" else "inactive"
                                ctx.resources.getIdentifier("an_nav_nav_${iconKey}_$suffix", "drawable", ctx.packageName)
                            }
                            // getIdentifier returns 0 when no drawable has this name. The cell
                            // then shows no icon, because painterResource cannot load id 0.
                            if (resId != 0) {
                                Image(
                                    painterResource(resId),
                                    null,
                                    Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Fit,
                                )
                            }
                        }
                    }

                    // Ink bar between the icon and the label.
                    Box(Modifier.fillMaxWidth().height(4.np).background(An.Ink))

                    // With softWrap off, a long translation stays on one line instead of growing
                    // the fixed-height cell.
                    AnHand(
                        label, size = 36, color = An.Ink,
                        modifier = Modifier
                            .padding(top = 6.np, bottom = 14.np),
                        align = TextAlign.Center,
                        softWrap = false,
                    )
                }
            }
        }
    }
}
