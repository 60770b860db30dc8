/*
 * Compose building blocks for one visual style: text in two fonts, named icons, framed buttons and
 * panels, labels, a progress bar and ring, a header, a hero scene and a bottom sheet. Icons,
 * frames and scenes are looked up at run time by a resource name built from a string key. A name
 * with no drawable falls back to an empty spacer, a plain drawn plate or a portrait rather than
 * failing. Most controls stack Modifier.anFrame ahead of clickable and padding, so the frame art
 * spans the whole touch area and the padding sits inside it. Button frames follow a state word
 * (normal, pressed, disabled) fed by each button's interaction source.
 */
package com.telvenix.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.ChildState

// Набор стиля ANIME («City beat»): текст, иконки, рамки, кнопки, панели и сцены.
// Размеры — в единицах макета шириной 1080 (np / nsp), как у NightCity.

/** Обычный текст (Manrope). */
@Composable
fun AnText(
    text: String, size: Int, color: Color = An.ink, modifier: Modifier = Modifier,
    weight: FontWeight = FontWeight.SemiBold, maxLines: Int = Int.MAX_VALUE, align: TextAlign = TextAlign.Start,
) = Text(
    text = text, modifier = modifier, color = color, textAlign = align,
    overflow = TextOverflow.Ellipsis, maxLines = maxLines,
    style = TextStyle(fontSize = size.nsp, fontWeight = weight, fontFamily = Manrope,
        lineHeight = (size * 1.3).toInt().nsp),
)

/** Рукописный заголовок (Caveat); [shadow] — лёгкая тень под буквами. */
@Composable
fun AnHand(
    text: String, size: Int = 46, color: Color = An.ink, modifier: Modifier = Modifier,
    maxLines: Int = Int.MAX_VALUE, align: TextAlign = TextAlign.Start, shadow: Boolean = true,
    softWrap: Boolean = true,
) = Text(
    text = text, modifier = modifier, color = color, textAlign = align, softWrap = softWrap,
    overflow = TextOverflow.Ellipsis, maxLines = maxLines,
    style = TextStyle(fontSize = size.nsp, fontWeight = FontWeight.Bold, fontFamily = Caveat,
        lineHeight = (size * 1.1).toInt().nsp,
        shadow = if (shadow) Shadow(An.ink.copy(alpha = 0.35f), Offset(0f, size / 14f), 0f) else null),
)

/**
 * Named icon. The style has no icon set of its own; it takes the shared `lw_ui_<name>` art
 * ("drawn_x" uses x). A name without art leaves an empty square of the same size.
 */
@Composable
fun AnIcon(name: String, size: Int, tint: Color = An.ink, modifier: Modifier = Modifier, soft: Boolean = false) {
    val ctx = LocalContext.current
    // getIdentifier returns 0 when nothing matches, and keying remember on name repeats the lookup
    // only when the name changes. For example, "drawn_star" and "star" both resolve to lw_ui_star.
    val res = remember(name) {
        ctx.resources.getIdentifier("lw_ui_" + name.removePrefix("drawn_"), "drawable", ctx.packageName)
    }
    // The spacer has the icon's size, so missing art leaves the layout unchanged.
    if (res == 0) { Spacer(modifier.size(size.np)); return }
    // The image is decorative, with no content description. With soft set, the tint drops to 60%
    // opacity.
    Image(painterResource(res), null, modifier.size(size.np),
        colorFilter = ColorFilter.tint(if (soft) tint.copy(alpha = 0.6f) else tint))
}

/** Drawable stretched over the modifier's box (background layers). */
@Composable
fun AnSkin(res: Int, modifier: Modifier = Modifier) =
    Image(painterResource(res), null, modifier, contentScale = ContentScale.FillBounds)

/**
 * Frame art behind the content: key "panel-paper-frame" → drawable an_ui_panel_paper_frame, drawn
 * as a nine-slice with [slice] insets. Keys without art get a rounded plate in the key's tone.
 */
@Composable
fun Modifier.anFrame(key: String, slice: IntArray = intArrayOf(30, 30, 30, 30)): Modifier {
    val ctx = LocalContext.current
    // Hyphens become underscores because resource names cannot contain them, so
    // "panel-paper-frame" looks up an_ui_panel_paper_frame.
    val res = remember(key) {
        ctx.resources.getIdentifier("an_ui_" + key.replace('-', '_'), "drawable", ctx.packageName)
    }
    // The largest inset sets the corner size in pixels. slice must hold at least one value, since
    // max() throws on an empty array.
    val corner = with(LocalDensity.current) { slice.max().np.toPx() }
    if (res == 0) {
        // The fallback colour comes from the first AnTone, in entry order, whose key appears
        // anywhere in the string; no match gives An.paper.
        val fill = AnTone.entries.firstOrNull { key.contains(it.key) }?.fill ?: An.paper
        return drawBehind {
            val r = CornerRadius(corner, corner)
            drawRoundRect(fill, cornerRadius = r)
            // The outline is an eighth of the corner, so a 30-unit corner gets a stroke 3.75 units
            // wide.
            drawRoundRect(An.ink, cornerRadius = r, style = Stroke(corner / 8f))
        }
    }
    val img: ImageBitmap = ImageBitmap.imageResource(res)
    // The inset is capped at a third of each bitmap side so the centre slice keeps some area:
    // insets of 30 on a 60×90 image become min(30, 20, 30) = 20.
    return drawNineSlice(img, minOf(slice.max(), img.width / 3, img.height / 3), corner)
}

/** Halftone dots over the background, [step] apart. */
fun Modifier.anDots(alpha: Float, step: Dp): Modifier = drawBehind {
    // Dots start half a step in and repeat every step, with a radius of a sixth of the step; a 10
    // px step across 30 px gives dots at x = 5, 15 and 25. step must be above zero, since both
    // loops advance by it.
    val s = step.toPx()
    var y = s / 2
    while (y < size.height) {
        var x = s / 2
        while (x < size.width) { drawCircle(An.ink.copy(alpha = alpha), s / 6, Offset(x, y)); x += s }
        y += s
    }
}

/**
 * Disabled wins over pressed, so a held disabled button still shows the disabled art.
 */
private fun buttonState(enabled: Boolean, down: Boolean) = when {
    !enabled -> "disabled"
    down -> "pressed"
    else -> "normal"
}

/** Кнопка стиля: рамка тона, иконка и рукописная подпись. */
@Composable
fun AnButton(
    text: String, tone: AnTone, modifier: Modifier = Modifier, enabled: Boolean = true,
    icon: String? = null, onClick: () -> Unit,
) {
    // The button keeps its own interaction source so the pressed state can swap the frame art.
    // Indication is null, so the art swap is the only press feedback.
    val source = remember { MutableInteractionSource() }
    val down by source.collectIsPressedAsState()
    // alpha sits after the frame in the chain, so at 0.5 it fades the icon and label while the
    // frame relies on the disabled art.
    Row(
        modifier.heightIn(min = 120.np).anFrame(tone.buttonFrame(buttonState(enabled, down)))
            .clickable(source, null, enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 30.np, vertical = 18.np).alpha(if (enabled) 1f else 0.5f),
        horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically,
    ) {
        // The spacer comes with the icon, so a text-only button centres its label without a
        // leading gap.
        if (icon != null) { AnIcon(icon, 44, tone.onTone); Spacer(Modifier.width(14.np)) }
        AnHand(text, 44, tone.onTone, maxLines = 2, align = TextAlign.Center, shadow = false)
    }
}

/** The style's button for the shared AppButton family: primary mint, secondary paper, danger peach. */
@Composable
fun AnKitButton(
    kind: AnKind, onClick: () -> Unit, modifier: Modifier, enabled: Boolean,
    interactionSource: MutableInteractionSource?, content: @Composable RowScope.() -> Unit,
) {
    // Each kind maps to one tone; the when is an expression, so a new AnKind value fails
    // compilation until it is mapped here.
    val tone = when (kind) {
        AnKind.PRIMARY -> AnTone.MINT
        AnKind.SECONDARY -> AnTone.PAPER
        AnKind.DANGER -> AnTone.PEACH
    }
    // own is remembered even when the caller passes a source, which keeps the call order stable
    // between compositions; a caller's source lets the caller observe the same presses.
    val own = remember { MutableInteractionSource() }
    val source = interactionSource ?: own
    val down by source.collectIsPressedAsState()
    Row(
        modifier.defaultMinSize(minHeight = 110.np).anFrame(tone.buttonFrame(buttonState(enabled, down)))
            .clickable(source, null, enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 36.np).alpha(if (enabled) 1f else 0.5f),
        horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically,
    ) {
        // Content gets the tone's text colour and the bold handwritten style through composition
        // locals, so a plain Text inside picks up both without arguments.
        CompositionLocalProvider(LocalContentColor provides tone.onTone) {
            ProvideTextStyle(TextStyle(fontSize = 42.nsp, fontWeight = FontWeight.Bold, fontFamily = Caveat)) { content() }
        }
    }
}

/** Text link; muted when disabled, [An.danger] when [danger], mint otherwise. */
@Composable
fun AnLinkButton(onClick: () -> Unit, modifier: Modifier, enabled: Boolean, danger: Boolean,
                 content: @Composable RowScope.() -> Unit) {
    // Unlike the framed buttons, this uses clickable's default indication, so taps show the
    // standard ripple.
    Row(
        modifier.defaultMinSize(minHeight = 96.np).clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 12.np, vertical = 10.np),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Disabled is checked first, so a disabled danger link shows muted rather than in
        // An.danger.
        CompositionLocalProvider(
            LocalContentColor provides if (!enabled) An.muted else if (danger) An.danger else An.mint
        ) {
            ProvideTextStyle(TextStyle(fontSize = 32.nsp, fontWeight = FontWeight.Bold, fontFamily = Manrope)) { content() }
        }
    }
}

/**
 * Padding follows clickable in the chain, so the 12-unit margin is part of the tap area.
 */
@Composable
fun AnLink(text: String, onClick: () -> Unit, color: Color = An.mint, modifier: Modifier = Modifier) =
    AnText(text, 32, color, modifier.clickable(onClick = onClick).padding(12.np), FontWeight.Bold, maxLines = 2)

/** Back control: the back icon on a small paper key. */
@Composable
fun AnBackButton(onBack: () -> Unit) {
    // The label is read once outside the semantics block and spoken for the whole box, since the
    // icon inside has no description.
    val back = tr("Назад", "Back", "Atrás")
    Box(
        Modifier.size(110.np).anFrame("button-paper-normal-frame").clickable(onClick = onBack)
            .semantics { contentDescription = back },
        contentAlignment = Alignment.Center,
    ) { AnIcon("back", 56) }
}

/** Panel of a tone; [dots] adds the halftone. */
@Composable
fun AnPanel(
    tone: AnTone = AnTone.PAPER, modifier: Modifier = Modifier, dots: Boolean = true,
    onClick: (() -> Unit)? = null, content: @Composable BoxScope.() -> Unit,
) {
    // Dots come after the frame, so they are drawn over the frame art at 8% opacity. The frame key
    // is built from the tone, for example panel-mint-frame.
    val framed = modifier.anFrame("panel-${tone.key}-frame").let { if (dots) it.anDots(0.08f, 10.np) else it }
    // clickable is added only when onClick is given, so a static panel gets no ripple or button
    // semantics.
    Box(if (onClick != null) framed.clickable(onClick = onClick) else framed,
        contentAlignment = Alignment.TopStart, content = content)
}

/**
 * One-line label on the tone's label frame, with an optional icon ahead of the text.
 */
@Composable
fun AnChip(text: String, tone: AnTone = AnTone.PAPER, icon: String? = null, modifier: Modifier = Modifier) {
    Row(
        modifier.anFrame("label-${tone.key}", intArrayOf(36, 24, 36, 24)).padding(horizontal = 30.np, vertical = 14.np),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) { AnIcon(icon, 36, tone.onTone); Spacer(Modifier.width(10.np)) }
        AnText(text, 28, tone.onTone, weight = FontWeight.Bold, maxLines = 1)
    }
}

/**
 * Like AnChip without the icon, and with a caller-chosen text size.
 */
@Composable
fun AnLabel(text: String, tone: AnTone, size: Int) {
    Box(Modifier.anFrame("label-${tone.key}", intArrayOf(36, 24, 36, 24)).padding(horizontal = 26.np, vertical = 10.np)) {
        AnText(text, size, tone.onTone, weight = FontWeight.Bold, maxLines = 1)
    }
}

/** Bar filled to [frac] (clamped to 0..1) in the tone's colour. */
@Composable
fun AnProgress(frac: Float, tone: AnTone, modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(15.np)
    // The track is An.ink at 15% opacity. Both boxes clip to the same 15-unit radius, half the
    // 30-unit height, so the ends are fully round.
    Box(modifier.fillMaxWidth().height(30.np).clip(shape).background(An.ink.copy(alpha = 0.15f))) {
        // frac is clamped, so 1.4 fills the track and -0.2 leaves it empty; the fill width is that
        // share of the track width.
        Box(Modifier.fillMaxWidth(frac.coerceIn(0f, 1f)).fillMaxHeight().clip(shape).background(tone.fill)
            .drawBehind { drawRect(An.ink.copy(alpha = 0.25f), style = Stroke(2.dp.toPx())) })
    }
}

/** Handwritten title on a gold ribbon. */
@Composable
fun AnRibbon(text: String, size: Int, modifier: Modifier = Modifier, maxLines: Int = 1) {
    // The frame key is label-gold; without that drawable, the fallback plate takes the colour of
    // the first tone whose key the string contains.
    Box(modifier.anFrame("label-gold", intArrayOf(36, 24, 36, 24)).padding(horizontal = 34.np, vertical = 10.np)) {
        AnHand(text, size, An.ink, maxLines = maxLines, shadow = false)
    }
}

/**
 * Title row with an optional text action at its right end.
 */
@Composable
fun AnSectionHead(
    title: String, actionLabel: String? = null, onAction: (() -> Unit)? = null, modifier: Modifier = Modifier,
) {
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) lets the title take whatever width the action leaves, wrapping to two lines
        // instead of pushing the action out.
        AnHand(title, 58, An.paper, Modifier.weight(1f), maxLines = 2)
        // Without onAction, the label still shows but clickable is disabled, so taps do nothing.
        if (actionLabel != null) AnText(actionLabel, 30, An.mint,
            Modifier.clickable(enabled = onAction != null) { onAction?.invoke() }.padding(10.np),
            FontWeight.Bold, maxLines = 1)
    }
}

/** Ring filled to [frac] with the count and a small label in the centre. */
@Composable
fun AnTimerRing(
    frac: Float, countRu: String, labelRu: String, sizeDp: Int, modifier: Modifier = Modifier, strokeDp: Int,
) {
    Box(modifier.size(sizeDp.np), contentAlignment = Alignment.Center) {
        val w = strokeDp.np
        Canvas(Modifier.fillMaxSize()) {
            val px = w.toPx()
            // Insetting the arcs by half the stroke keeps the stroke inside the canvas: on a 420
            // px canvas with a 40 px stroke, the arcs start at (20, 20) with a 380 px diameter.
            val d = size.minDimension - px
            val tl = Offset(px / 2, px / 2)
            val sz = androidx.compose.ui.geometry.Size(d, d)
            // A full faint circle forms the track. The progress arc starts at -90°, the top, and
            // sweeps clockwise, so frac 0.25 ends at the 3 o'clock point.
            drawArc(An.ink.copy(alpha = 0.15f), 0f, 360f, false, tl, sz, style = Stroke(px))
            drawArc(An.ink, -90f, frac.coerceIn(0f, 1f) * 360f, false, tl, sz, style = Stroke(px, cap = StrokeCap.Round))
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Text sizes scale with the ring: sizeDp 420 gives 84 for the count and 42 for the
            // label.
            AnHand(countRu, sizeDp / 5, An.ink, maxLines = 1, align = TextAlign.Center, shadow = false)
            AnText(labelRu, sizeDp / 10, An.inkMuted, maxLines = 1, align = TextAlign.Center)
        }
    }
}

/** App mark: symbol and name. */
@Composable
fun AnMinutlyLogo() {
    // The name is a fixed string and is not passed through tr.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Image(painterResource(R.drawable.ic_minutly_symbol), null, Modifier.size(64.np))
        Spacer(Modifier.width(14.np))
        AnHand("Minutly", 52, An.paper, maxLines = 1)
    }
}

/** Header: logo at the left, an icon key with an optional red dot at the right, a paper line below. */
@Composable
fun AnTopBar(icon: String, dot: Boolean = false, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth().height(160.np).padding(horizontal = 52.np),
            verticalAlignment = Alignment.CenterVertically) {
            AnMinutlyLogo()
            Spacer(Modifier.weight(1f))
            // The icon key reuses the paper button frame art with no press swap and no content
            // description of its own.
            Box(Modifier.size(110.np).anFrame("button-paper-normal-frame").clickable(onClick = onClick),
                contentAlignment = Alignment.Center) {
                AnIcon(icon, 56)
                // The dot is drawn after the icon, so it sits on top of it in the key's top-end
                // corner, 12 units in.
                if (dot) Box(Modifier.align(Alignment.TopEnd).padding(12.np).size(24.np).background(An.danger, CircleShape))
            }
        }
        Box(Modifier.fillMaxWidth().height(3.np).background(An.paper.copy(alpha = 0.85f)))
    }
}

/**
 * Scene picture with the title plate and headline ribbon over its bottom edge and the hint under
 * it. Slots: [badge] top-left, [trailing] top-right, [avatar] bottom-right, [status] under the hint;
 * [pose] is drawn over the scene.
 */
@Composable
fun AnHero(
    scene: Int, title: String, headline: String, hint: String, imageHeight: Int = 620,
    pose: Int? = null,
    badge: (@Composable () -> Unit)? = null,
    status: (@Composable () -> Unit)? = null,
    avatar: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    // Children of the image box are drawn in order, so the title column, added last, sits above
    // the scene, the pose and the slot content.
    Column(Modifier.fillMaxWidth()) {
        Box(Modifier.fillMaxWidth().height(imageHeight.np)) {
            Image(painterResource(scene), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            // The pose is bottom-aligned at 60% of the image height and keeps its aspect ratio.
            // avatar uses the same corner and is drawn over it.
            if (pose != null) Image(painterResource(pose), null,
                Modifier.align(Alignment.BottomEnd).fillMaxHeight(0.6f), contentScale = ContentScale.Fit)
            if (badge != null) Box(Modifier.align(Alignment.TopStart).padding(40.np)) { badge() }
            if (trailing != null) Box(Modifier.align(Alignment.TopEnd).padding(40.np)) { trailing() }
            if (avatar != null) Box(Modifier.align(Alignment.BottomEnd).padding(40.np)) { avatar() }
            // The title plate and ribbon are inset 55 units at the sides and 30 units from the
            // image's bottom.
            Column(Modifier.align(Alignment.BottomStart).padding(start = 55.np, end = 55.np, bottom = 30.np)) {
                AnLabel(title, AnTone.MINT, 28)
                Spacer(Modifier.height(14.np))
                AnRibbon(headline, 60, maxLines = 2)
            }
        }
        // The hint sits under the image, not over it, and is capped at three lines.
        AnText(hint, 32, An.text, Modifier.padding(start = 55.np, top = 20.np, end = 55.np), maxLines = 3)
        if (status != null) Box(Modifier.padding(start = 55.np, top = 16.np)) { status() }
    }
}

/**
 * Kicker, large handwritten title and subtitle, stacked in that order, each with a line cap.
 */
@Composable
fun AnTitleBlock(title: String, kicker: String, sub: String, modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth()) {
        AnText(kicker, 28, An.mint, weight = FontWeight.Bold, maxLines = 1)
        AnHand(title, 84, An.paper, maxLines = 2)
        AnText(sub, 32, An.muted, Modifier.padding(top = 10.np), maxLines = 3)
    }
}

/** Full-screen background: night with a faint dot texture. */
@Composable
fun AnBackdrop(modifier: Modifier = Modifier) {
    // The texture is drawn at 12% opacity over the solid background and cropped to fill any screen
    // shape.
    Box(modifier.fillMaxSize().background(An.night)) {
        Image(painterResource(R.drawable.an_tex_texture_dots), null,
            Modifier.fillMaxSize().alpha(0.12f), contentScale = ContentScale.Crop)
    }
}

/**
 * label is optional; when it is null, the circle moves up to the top of the column.
 */
@Composable
fun AnTimeHero(big: String, small: String, label: String?, frac: Float) = Column(
    Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally,
) {
    if (label != null) AnText(label, 34, An.muted)
    // A 460-unit mint disc holds a 420-unit ring, leaving 20 units of disc around it.
    Box(Modifier.padding(top = 20.np).size(460.np).background(An.mint, CircleShape), contentAlignment = Alignment.Center) {
        AnTimerRing(frac, big, small, 420, strokeDp = 40)
    }
}

/** Day toggle; today is underlined. */
@Composable
fun AnDayTile(label: String, on: Boolean, modifier: Modifier = Modifier, today: Boolean = false, onClick: () -> Unit) {
    // on swaps the frame between the mint and paper label art; the tile is always 110 units tall.
    Column(
        modifier.height(110.np).anFrame(if (on) "label-mint" else "label-paper", intArrayOf(36, 24, 36, 24))
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AnHand(label, 40, An.ink, maxLines = 1, shadow = false)
        // Adding the bar shifts the label up a little, since the column centres both together.
        if (today) Box(Modifier.width(40.np).height(6.np).background(An.ink))
    }
}

@Composable
fun AnAvatarFrame(size: Dp, content: @Composable () -> Unit) {
    // The extra 12 is in dp, not design units, so the frame's margin around the avatar, 6 dp a
    // side, does not follow the layout scale.
    Box(Modifier.size(size + 12.dp), contentAlignment = Alignment.Center) {
        AnSkin(R.drawable.an_ui_avatar_frame_normal, Modifier.matchParentSize())
        // Content is clipped to a circle of exactly size, whatever it draws.
        Box(Modifier.size(size).clip(CircleShape), contentAlignment = Alignment.Center) { content() }
    }
}

/**
 * Slider colours for this style: An.gold thumb, An.mint active track and An.slate inactive track.
 */
@Composable
fun anSliderColors(): SliderColors = SliderDefaults.colors(
    thumbColor = An.gold, activeTrackColor = An.mint, inactiveTrackColor = An.slate,
)

/** Titled section on a slate panel. */
@Composable
fun AnimeSection(title: String, content: @Composable () -> Unit) {
    // Padding comes after the frame and dots, so the 36-unit margin lies inside the panel art.
    // spacedBy puts 20 units between the title and each item the content emits.
    Column(
        Modifier.fillMaxWidth().anFrame("panel-slate-frame").anDots(0.08f, 10.np).padding(36.np),
        verticalArrangement = Arrangement.spacedBy(20.np),
    ) {
        AnHand(title, 50, An.paper, maxLines = 2)
        content()
    }
}

/** Bottom sheet on the dark modal art: handle, title, content, then the action button. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnimeBottomPanel(
    title: String, onDismiss: () -> Unit, action: String?, actionEnabled: Boolean,
    onAction: () -> Unit, content: @Composable () -> Unit,
) {
    // skipPartiallyExpanded opens the sheet fully at once. The transparent container, zero-radius
    // shape and missing drag handle leave the dark modal art to give the sheet its look, and the
    // handle is drawn as art below.
    ModalBottomSheet(
        onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        shape = RoundedCornerShape(0.np), containerColor = Color.Transparent,
        scrimColor = An.night.copy(alpha = 0.7f), dragHandle = null,
    ) {
        Box(Modifier.fillMaxWidth()) {
            // matchParentSize sizes the art to the column, so the background stretches with the
            // content's height.
            AnSkin(R.drawable.an_ui_modal_dark_ink, Modifier.matchParentSize())
            // Scroll is applied before the padding and the navigation-bar inset, so those margins
            // scroll with the content and the action button clears the system bar at the bottom.
            Column(
                Modifier.fillMaxWidth().verticalScroll(rememberScrollState())
                    .padding(start = 40.np, end = 40.np, bottom = 40.np).navigationBarsPadding(),
            ) {
                AnSkin(R.drawable.an_ui_modal_handle,
                    Modifier.align(Alignment.CenterHorizontally).padding(top = 22.np).size(170.np, 14.np))
                AnHand(title, 72, An.paper, Modifier.padding(top = 36.np, bottom = 30.np), maxLines = 2)
                Column(verticalArrangement = Arrangement.spacedBy(24.np)) { content() }
                Spacer(Modifier.height(40.np))
                // A null action falls back to the Done text. actionEnabled only greys the button
                // and never hides it.
                AnButton(action ?: tr("Готово", "Done", "Listo"), AnTone.MINT, Modifier.fillMaxWidth(),
                    enabled = actionEnabled, onClick = onAction)
            }
        }
    }
}

/** Portrait (size in design units) cropped to the face. */
@Composable
fun AnPortrait(res: Int, size: Int) {
    // A vertical bias of -0.7 keeps the crop near the top of the picture. The corner radius is 12%
    // of size, for example 24 for 200.
    Image(painterResource(res), null,
        Modifier.size(size.np).clip(RoundedCornerShape((size * 0.12f).np)).background(An.slate),
        alignment = BiasAlignment(0f, -0.7f), contentScale = ContentScale.Crop)
}

/**
 * Ten known character ids; any other id, including null, falls back to fn1 through anPortraitRes.
 */
private val anPortraits = mapOf(
    "fn1" to R.drawable.an_scene_profile_fn1, "fn2" to R.drawable.an_scene_profile_fn2,
    "fn3" to R.drawable.an_scene_profile_fn3, "fn4" to R.drawable.an_scene_profile_fn4,
    "fn5" to R.drawable.an_scene_profile_fn5,
    "mn1" to R.drawable.an_scene_profile_mn1, "mn2" to R.drawable.an_scene_profile_mn2,
    "mn3" to R.drawable.an_scene_profile_mn3, "mn4" to R.drawable.an_scene_profile_mn4,
    "mn5" to R.drawable.an_scene_profile_mn5,
)

/** Portrait of a character fn1..fn5 / mn1..mn5 (its profile scene); others get fn1. */
fun anPortraitRes(id: String?): Int = anPortraits[id] ?: R.drawable.an_scene_profile_fn1

/** Scene picture an_scene_<scene>_<character>; a character without scenes gets its portrait. */
@Composable
fun anSceneRes(avatar: String?, gender: String?, scene: AnScene, character: String?, slot: Int): Int {
    val ctx = LocalContext.current
    val ch = ncCharacter(avatar, gender, character, slot)
    // Scene key "home" with character "mn3" would look for an_scene_home_mn3. If getIdentifier
    // returns 0, there is no such drawable and the portrait is used. The result is keyed on ch and
    // scene, so the lookup reruns only when either changes.
    return remember(ch, scene) {
        ctx.resources.getIdentifier("an_scene_${scene.key}_$ch", "drawable", ctx.packageName)
            .takeIf { it != 0 } ?: anPortraitRes(ch)
    }
}

/**
 * Feeds a child's avatar, gender and character, plus the slot that ncSlot derives from its id,
 * into anSceneRes.
 */
@Composable
fun anChildScene(child: ChildState, scene: AnScene): Int =
    anSceneRes(child.avatar, child.gender, scene, child.character, ncSlot(child.id))

/** Tone of a list position: paper, lavender, mint, again. */
fun anToneFor(index: Int): AnTone = listOf(AnTone.PAPER, AnTone.LAVENDER, AnTone.MINT)[index % 3]

/** Points chip text; null for no points. */
fun pointsLabel(points: Int): String? = if (points > 0) "+$points" else null
