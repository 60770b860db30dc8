/*
 * Draws the parent-side family screen in Compose: an illustrated wall with a tilted polaroid per
 * child, a notice strip, a sketched button, the title row, the bottom navigation and a child
 * picker. AnFamilyWall chooses a layout from the child count, looks up the board and pins
 * drawables by name at runtime, and gives each child a WallCard placement in board units that
 * PolaroidCard positions through np. PolaroidCard builds the online or last-seen status from the
 * child's devices and decodes the avatar bytes from the repository, falling back to bundled
 * character art. The other composables draw their art, keep no state beyond press tracking and
 * pass taps out through callbacks.
 */
package com.telvenix.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import com.telvenix.R
import com.telvenix.logic.formatUsed
import com.telvenix.logic.tr
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyRepository
import com.telvenix.remote.RemoteControlSettings

// The family wall: the illustrated board (an_fam2_wall_N) with a polaroid per
// child at fixed positions, and the pins layer (an_fam2_pins_N) on top when that
// drawable exists. Up to five children use the hand-placed layouts below; more
// children tile the empty board and lay the polaroids out in two columns.
private const val WALL_H = 1230
/**
 * Indexed by child count: entry n holds exactly n placements (x, y, width, tilt in degrees), so
 * WALL_CARDS[n][i] is valid for every i below n; entry 0 is empty for a wall with no children.
 */
private val WALL_CARDS = listOf(
    emptyList(),
    // 1: one big centered polaroid.
    listOf(WallCard(340f, 315f, 400f, -4f)),
    // 2
    listOf(WallCard(130f, 145f, 365f, -5f), WallCard(590f, 650f, 365f, 4f)),
    // 3
    listOf(WallCard(125f, 105f, 355f, -5f), WallCard(600f, 425f, 355f, 4.5f), WallCard(140f, 755f, 355f, -5f)),
    // 4
    listOf(
        WallCard(142f, 125f, 358f, -5.6f), WallCard(586f, 163f, 357f, 4.5f),
        WallCard(130f, 615f, 365f, 4.4f), WallCard(590f, 640f, 365f, -5.4f),
    ),
    // 5
    listOf(
        WallCard(145f, 75f, 300f, -5f), WallCard(625f, 100f, 300f, 5f), WallCard(125f, 450f, 300f, 4f),
        WallCard(625f, 470f, 300f, -4f), WallCard(390f, 840f, 300f, -4f),
    ),
)

/**
 * Board height is WALL_H (1230) units for up to five children and grows with the number of rows
 * beyond that.
 */
@Composable
fun AnFamilyWall(
    repo: FamilyRepository,
    children: List<ChildState>,
    onOpen: (String) -> Unit,
) {
    val n = children.size
    val ctx = LocalContext.current
    // Zero children also takes this branch, drawing the wall_0 board with no cards.
    if (n <= 5) {
        // Keyed on n, so the by-name lookups rerun only when the child count changes;
        // getIdentifier yields 0 when no drawable has that name.
        val (wall, pins) = remember(n) {
            ctx.resources.getIdentifier("an_fam2_wall_$n", "drawable", ctx.packageName) to
                ctx.resources.getIdentifier("an_fam2_pins_$n", "drawable", ctx.packageName)
        }
        // clipToBounds keeps tilted polaroids near the edges from drawing past the wall.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(WALL_H.np)
                .clipToBounds(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Board underneath, polaroids over it, pins layer on top.
            Image(
                painterResource(wall), null, modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds,
            )
            // Children appear in list order, which decides both their slot and their z-order;
            // later cards overlap earlier ones.
            children.forEachIndexed { i, child ->
                PolaroidCard(repo, child, WALL_CARDS[n][i]) { onOpen(child.id) }
            }
            // Pins are drawn after the cards so they sit over the polaroids; a count with no pins
            // drawable simply has none.
            if (pins != 0) {
                Image(
                    painterResource(pins), null, modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds,
                )
            }
        }
    } else {
        // More than five: the empty board tiles vertically; polaroids sit in two
        // columns (140/590) on a 520-unit row rhythm, with alternating tilt.
        val rows = (n + 1) / 2
        // Example: seven children give rows = 4, so contentH = 4 * 520 + 120 = 2200 units.
        val contentH = rows * 520 + 120
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(contentH.np)
                .clipToBounds(),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Ceiling division: (2200 + 1229) / 1230 = 2 tiles, 2460 units tall, and the outer
                // Box clips the extra 260.
                repeat((contentH + WALL_H - 1) / WALL_H) {
                    Image(
                        painterResource(R.drawable.an_fam2_wall_0), null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(WALL_H.np),
                        contentScale = ContentScale.FillBounds,
                    )
                }
            }
            // Even indexes go in the left column, odd ones in the right; tilt follows (row + i)
            // parity, so i = 0..3 get -4.5, 4.5, 4.5, -4.5, a checkerboard that flips every row.
            children.forEachIndexed { i, child ->
                val card = WallCard(
                    x = if (i % 2 == 0) 140f else 590f,
                    y = 90f + (i / 2) * 520f,
                    w = 355f,
                    angle = if ((i / 2 + i) % 2 == 0) -4.5f else 4.5f,
                )
                // Each card reports only the child's id; navigation is up to the caller.
                PolaroidCard(repo, child, card) { onOpen(child.id) }
            }
        }
    }
}

// One polaroid: the kid's photo (or character art) cropped inside the frame
// window, the name in handwriting under it, then a status row — dot, online
// state or last-seen time, and today's usage.
@Composable
private fun PolaroidCard(repo: FamilyRepository, child: ChildState, c: WallCard, onClick: () -> Unit) {
    // The frame art is laid out on a 460-unit width, so k scales it to the card; a 355-wide card
    // gives k ≈ 0.772 and a photo window about 318 by 286 units.
    val k = c.w / 460f
    // d() multiplies this one-unit Dp, so frame offsets scale the same way np scales the card
    // itself.
    val unit = 1.np
    // Scales a frame-art unit to the card's width.
    fun d(v: Int) = Dp(unit.value * (v * k))
    // The same interaction source feeds clickable and the pressed state, so the press shrink
    // follows real touches.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // Built on every composition; only its usedTodayMs feeds the usage text.
    val s = RemoteControlSettings(repo, child.id, child)
    // Only the online flag from deviceText is used here.
    val (_, online) = deviceText(child)
    // No devices is checked first, so maxOf below never runs on an empty list, where it would
    // throw.
    val (dotRes, status) = when {
        child.devices.isEmpty() -> R.drawable.an_fam_status_offline to tr("Нет телефона", "No phone", "Sin teléfono")
        // Offline with devices: the time since the most recently seen device.
        !online -> R.drawable.an_fam_status_offline to ago(child.devices.maxOf { d -> d.lastSeen })
        else -> R.drawable.an_fam_status_online to tr("В сети", "Online", "En línea")
    }
    // Keyed on the avatar version and revision so a new upload is decoded again; photo is null
    // when the repository has no bytes or decoding fails.
    val photo = remember(child.id, child.avatarVersion, child.avatarRev) {
        repo.avatar(child.id)?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() }
    }
    val ctx = LocalContext.current
    // Bundled art key built from the child's avatar, gender, character and slot.
    val key = ncCharacter(child.avatar, child.gender, child.character, ncSlot(child.id))
    // Falls back to the mn1 photo art when no drawable matches the key.
    val art = remember(key) {
        val resId = ctx.resources.getIdentifier("an_fam2_photo_$key", "drawable", ctx.packageName)
        if (resId != 0) resId else R.drawable.an_fam2_photo_mn1
    }
    // offset and size come before graphicsLayer, so rotation and press scale pivot around the
    // card's own center.
    Box(
        modifier = Modifier
            .offset(c.x.np, c.y.np)
            .size(c.w.np, c.h.np)
            .graphicsLayer {
                rotationZ = c.angle
                // With indication set to null, this 2% shrink is the only press feedback.
                val sc = if (pressed) 0.98f else 1f
                scaleX = sc
                scaleY = sc
            }
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .semantics { contentDescription = child.name },
    ) {
        // Photo window under the frame.
        Box(
            modifier = Modifier
                .offset(d(24), d(24))
                .size(d(412), d(370))
                .clip(RectangleShape),
        ) {
            // An uploaded photo takes precedence over the bundled art; both are center-cropped to
            // the window.
            if (photo != null) {
                Image(
                    photo, null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop,
                )
            } else {
                Image(
                    painterResource(art), null, modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }
        // The frame is drawn after the photo window so its border overlaps the photo's edges.
        Image(
            painterResource(R.drawable.an_fam_polaroid_frame), null,
            modifier = Modifier.fillMaxSize(),
        )
        // Name in handwriting under the window.
        AnHand(
            child.name, (60 * k).toInt(), An.ink,
            Modifier
                .offset(d(29), d(392))
                .width(d(410)),
            maxLines = 1,
        )
        // Status row: dot, status text, today's usage.
        Row(
            modifier = Modifier
                .offset(d(22), d(468))
                .width(d(411)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Dot size, gaps and text sizes all go through k, so the row keeps its proportions on
            // smaller cards.
            Image(painterResource(dotRes), null, modifier = Modifier.size(d(22)))
            Spacer(Modifier.width(d(8)))
            // weight(1f) gives the status text the remaining width, keeping the usage figure at
            // the right edge.
            AnHand(
                status, (36 * k).toInt(), An.ink, Modifier.weight(1f),
                maxLines = 1,
            )
            // Text sizes round down after scaling: 33 * 0.772 gives 25.
            AnHand(
                formatUsed(s.usedTodayMs), (33 * k).toInt(), An.ink,
                maxLines = 1,
            )
        }
    }
}

// Family notice strip: bell icon and up to two lines of text on the notepaper, tappable.
@Composable
fun AnFamilyNotice(text: String, onClick: () -> Unit) {
    // Padding comes before clickable, so the side and top margins are not tappable.
    Box(
        contentAlignment = Alignment.CenterStart,
        modifier = Modifier
            .padding(start = 40.np, top = 18.np, end = 40.np)
            .fillMaxWidth()
            .height(150.np)
            .clickable(onClick = onClick),
    ) {
        Image(
            painterResource(R.drawable.an_fam_family_notice), null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds,
        )
        // The row's padding keeps the icon and text clear of the notepaper's drawn edges.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(start = 46.np, top = 14.np, end = 40.np),
        ) {
            AnIcon("bell", 44)
            Spacer(Modifier.width(22.np))
            AnText(
                text = text,
                size = 34,
                color = An.ink,
                maxLines = 2,
            )
        }
    }
}

// Sketched action button: the plate art swaps while pressed, with an icon and a
// handwritten label on it.
@Composable
fun AnFamilyButton(
    text: String,
    icon: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Tracks presses so the plate art can swap; the default ripple is off.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier
            .height(118.np)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
    ) {
        // Normal and pressed plates stretch to the button's bounds, so the caller's modifier sets
        // the width.
        Image(
            painterResource(if (pressed) R.drawable.an_fam_family_button_pressed else R.drawable.an_fam_family_button_normal),
            null, modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds,
        )
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            AnIcon(icon, 48)
            Spacer(Modifier.width(18.np))
            AnHand(
                text = text,
                size = 50,
                color = An.ink,
                maxLines = 1,
            )
        }
    }
}

// Title paper scrap with the family heading, then the count chip and the add action.
@Composable
fun AnFamilyTitle(count: String, onAdd: () -> Unit) {
    // Heading scrap on top, then the count and add row under it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 50.np, top = 40.np, end = 50.np, bottom = 22.np),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Paper scrap with the heading on it.
        Box(
            modifier = Modifier
                .size(560.np, 120.np),
            contentAlignment = Alignment.CenterStart,
        ) {
            Image(
                painterResource(R.drawable.an_fam_title_paper), null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds,
            )
            AnHand(
                text = tr("Наша семья", "Our family", "Nuestra familia"),
                size = 74,
                color = An.ink,
                modifier = Modifier.padding(start = 34.np),
                maxLines = 1,
            )
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 18.np),
        ) {
            // The weighted spacer pushes the Add label to the row's right end.
            AnChip(count, AnTone.PAPER, "profile")
            Spacer(Modifier.weight(1f))
            // clickable comes before padding, so the 10-unit padding is inside the tap target.
            AnText(
                text = tr("Добавить", "Add", "Añadir"),
                size = 34,
                color = An.mint,
                modifier = Modifier
                    .clickable(onClick = onAdd)
                    .padding(10.np),
                maxLines = 1,
            )
        }
    }
}

// --- Shell specifics ---

// Parent-mode bottom navigation: four equal cells, each framed (mint when
// active), holding its an_nav_nav_<key>_active/_inactive glyph, an ink line and
// a handwritten label.
@Composable
fun AnimeParentNav(selected: Int, onSelect: (Int) -> Unit) {
    // List order sets the indexes: selected 0 is Family through 3 for Settings, and onSelect
    // reports the same index; a value outside 0..3 leaves every cell inactive.
    val items = listOf(
        "home" to tr("Семья", "Family", "Familia"),
        "tasks" to tr("Задания", "Tasks", "Tareas"),
        "chart" to tr("Статистика", "Statistics", "Estadísticas"),
        "settings" to tr("Настройки", "Settings", "Ajustes"),
    )
    val ctx = LocalContext.current
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .background(An.night)
            .navigationBarsPadding(),
    ) {
        // Thin paper-colored line along the top of the dock.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(3.np)
                .background(An.paper.copy(alpha = 0.85f)),
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(215.np)
                .padding(horizontal = 11.np, vertical = 12.np),
            horizontalArrangement = Arrangement.spacedBy(8.np),
            verticalAlignment = Alignment.Top,
        ) {
            // Each cell's glyph name is an_nav_nav_<key>_active or _inactive, built from the key.
            items.forEachIndexed { index, (key, label) ->
                val active = index == selected
                // Keyed on key and active, so the lookup reruns only when a cell switches state.
                val art = remember(key, active) {
                    val res = if (active) "active" else "inactive"
                    ctx.resources.getIdentifier("an_nav_nav_${key}_$res", "drawable", ctx.packageName)
                }
                // weight(1f) gives the four cells equal widths, and the whole framed cell is the
                // tap target.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize()
                        .anFrame(
                            if (active) "label-mint" else "label-paper",
                            intArrayOf(36, 24, 36, 24),
                        )
                        .clickable { onSelect(index) }
                        .semantics { contentDescription = label },
                ) {
                    // Takes the height left after the ink line and label, so the glyph fits to
                    // whatever space remains.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .padding(top = 8.np),
                        contentAlignment = Alignment.Center,
                    ) {
                        // A glyph with no matching drawable leaves the box empty.
                        if (art != 0) {
                            Image(
                                painterResource(art), null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Fit,
                            )
                        }
                    }
                    // Ink line under the glyph.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(4.np)
                            .background(An.ink),
                    )
                    AnHand(
                        text = label,
                        size = 36,
                        color = An.ink,
                        modifier = Modifier.padding(top = 6.np, bottom = 14.np),
                    )
                }
            }
        }
    }
}

// Child picker: a bottom panel listing each child as a paper card with the
// face, the handwritten name and a chevron.
@Composable
fun AnimeChildPicker(
    repo: com.telvenix.remote.FamilyRepository,
    children: List<com.telvenix.remote.ChildState>,
    title: String,
    onDismiss: () -> Unit,
    onPick: (String) -> Unit,
) {
    // The same onDismiss is passed in two argument positions of the panel.
    AnimeBottomPanel(title, onDismiss, null, true, onDismiss) {
        // One paper card per child, in list order; tapping a card reports its id through onPick.
        children.forEach { child ->
            AnPanel(
                AnTone.PAPER,
                modifier = Modifier.fillMaxWidth(),
                onClick = { onPick(child.id) },
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(30.np)) {
                    // Face at size 130, then the name takes the remaining width before the
                    // chevron.
                    KidFace(repo, child, 130)
                    AnHand(
                        text = child.name,
                        size = 60,
                        color = An.ink,
                        modifier = Modifier.weight(1f).padding(start = 30.np),
                        maxLines = 1,
                    )
                    AnIcon("chevron", 50)
                }
            }
        }
    }
}
