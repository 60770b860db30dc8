/*
 * Supplies per-theme decoration for Compose screens: a card-surface Modifier, full-screen
 * backdrops and a time "hero" block, each picked by a `when` over the palette's ThemeStyle. PLAIN
 * and INDUSTRIAL have empty branches for backdrop and hero, so only their card surface changes.
 * WORLD shows drawable artwork, BOARD paints cork, tickets and pins procedurally, NEON draws
 * radial glows and a vertical progress rail, and NIGHT and ANIME hand off to their Nc- and
 * An-prefixed composables. Small DrawScope helpers such as grain and neonBackdrop are shared
 * between backdrops, previews and props, and grain uses fixed seeds so each redraw repeats the
 * same pattern.
 */
package com.telvenix.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telvenix.R
import com.telvenix.logic.formatDuration

import kotlin.random.Random
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/*
 * Decor — per-theme backgrounds, cards and hero blocks.
 */

/* ── modifiers ──────────────────────────────────────────────────── */

/** The surface of an individual card, per theme. */
fun Modifier.card(c: AppColors, r: Dp = 18.dp, bg: Color = c.surface): Modifier = when (c.style) {
    // Clip comes before background so the fill takes the rounded shape; in the other order the
    // fill would stay a plain rectangle.
    ThemeStyle.PLAIN -> clip(RoundedCornerShape(r)).background(bg)
    // INDUSTRIAL ignores r and always uses a fixed 10dp cut.
    ThemeStyle.INDUSTRIAL -> clip(IndCut(10.dp)).background(bg)
    // wood frame; a non-default background is drawn inset inside it
    ThemeStyle.WORLD -> composed {
        // Example: on a 100×60 px card at density 1, a custom bg is drawn as a rect at (4, 4)
        // sized 92×52 with 6 px corners, leaving the frame visible around it.
        lwWoodFrame().then(
            if (bg == c.surface) Modifier
            else Modifier.drawBehind {
                val inset = 4.dp.toPx()
                drawRoundRect(
                    bg, topLeft = Offset(inset, inset),
                    size = Size(size.width - 2 * inset, size.height - 2 * inset),
                    cornerRadius = CornerRadius(6.dp.toPx())
                )
            }
        )
    }
    // painterResource can only be called in composition, hence composed; the cream note art is
    // stretched over the whole card only when the default surface colour is requested.
    ThemeStyle.BOARD -> if (bg == c.surface) composed {
        paperBehind(painterResource(R.drawable.fb_note_cream))
    } else {
        val s = RoundedCornerShape(5.dp)
        // Shadow is applied before clip so the clip does not cut the shadow away; both use the
        // same 5dp shape so they line up.
        shadow(4.dp, s, ambientColor = BoardInk, spotColor = BoardInk)
            .clip(s).background(bg)
    }
    // NEON ignores both r and bg; the card is always the nine-slice section frame.
    ThemeStyle.NEON -> nnFrame(R.drawable.nn_fr_section, slice = 30)
    // NIGHT keeps a custom bg but swaps the default surface for Nc.panel.
    ThemeStyle.NIGHT -> ncPanel(if (bg == c.surface) Nc.panel else bg)
    // ANIME ignores bg and r; every card gets the slate frame plus a faint dot overlay.
    ThemeStyle.ANIME -> composed {
        anFrame("panel-slate-frame", intArrayOf(30, 30, 30, 30)).anDots(0.08f, 10.dp)
    }
}

/** Glow shadow in the primary colour, NEON only. */
fun Modifier.neonGlow(c: AppColors, shape: Shape = RoundedCornerShape(50)): Modifier =
    if (c.style == ThemeStyle.NEON)
        /**
         * RoundedCornerShape(50) is 50 percent corners, so by default the glow follows a pill or
         * circle outline; for every other style the receiver comes back unchanged.
         */
        shadow(14.dp, shape, ambientColor = c.primary, spotColor = c.primary)
    else this

@Composable
fun StyledBackground(c: AppColors, modifier: Modifier = Modifier) {
    // PLAIN and INDUSTRIAL draw nothing, so whatever lies behind this composable stays visible.
    when (c.style) {
        ThemeStyle.PLAIN, ThemeStyle.INDUSTRIAL -> {}
        // This backdrop always uses the day art; WorldScene is the variant that can switch to
        // night.
        ThemeStyle.WORLD -> Art(R.drawable.lw_bg_day, modifier.fillMaxSize(), ContentScale.Crop)
        ThemeStyle.BOARD -> BoardBackdrop(modifier = modifier)
        ThemeStyle.NEON -> NeonBackdrop(modifier)
        ThemeStyle.NIGHT -> NcBackdrop(modifier)
        ThemeStyle.ANIME -> AnBackdrop(modifier)
    }
}

private val WorldInk = Color(0xFF2E4A2A)
private val WorldVeil = Color(0xFFF7F1E1).copy(alpha = 0.62f)

/** Pad positions on the island art, as fractions of the frame. */
val IslandPads = listOf(
    Offset(0.26f, 0.35f), Offset(0.78f, 0.37f), Offset(0.50f, 0.61f)
)

/* ── WORLD — artwork ───────────────────────────────────────────── */

const val IslandRatio = 1.4628571f

/** Width-to-height ratio of the sign board. */
private const val SignRatio = 2.142857f

@Composable
fun WorldScene(night: Boolean, modifier: Modifier = Modifier) {
    // Crop anchored at TopCenter keeps the top of the art and trims the bottom and sides;
    // clipToBounds stops the cropped overflow from drawing outside the modifier's bounds.
    Art(
        if (night) R.drawable.lw_bg_night else R.drawable.lw_bg_day,
        modifier = modifier.clipToBounds(),
        scale = ContentScale.Crop,
        align = Alignment.TopCenter
    )
}

/** Draws a drawable resource as an image.
 *  Fit = fully visible artwork (may letterbox); Crop = fills the box. */
@Composable
fun Art(res: Int, modifier: Modifier = Modifier, scale: ContentScale = ContentScale.Fit, align: Alignment = Alignment.Center) {
    // A null contentDescription marks the image as decorative, so accessibility services skip it.
    Image(painterResource(res), contentDescription = null,
        modifier = modifier, alignment = align, contentScale = scale)
}

@Composable
fun IslandScene(modifier: Modifier = Modifier) {
    // FillBounds stretches the art to the box, so it can distort unless the box matches the art's
    // ratio; fractional positions such as IslandPads still land on the same spots of the stretched
    // image.
    Art(R.drawable.lw_island, modifier, ContentScale.FillBounds)
}

/**
 * Tree artwork with a sign board carrying the time text.
 */
@Composable
fun TreeHero(big: String, small: String, modifier: Modifier = Modifier, label: String? = null) {
    // The 300dp box holds the tree; the sign sits 124dp from its top, 260dp wide and 260 /
    // 2.142857 ≈ 121.3dp tall.
    Box(modifier.fillMaxWidth().height(300.dp), contentAlignment = Alignment.TopCenter) {
        Art(R.drawable.lw_tree, Modifier.fillMaxSize())
        Box(
            Modifier
                .padding(top = 124.dp)
                .width(260.dp)
                .aspectRatio(SignRatio),
            contentAlignment = Alignment.TopStart
        ) {
            // matchParentSize lets the sign image fill the box without taking part in measuring
            // it, so the box's size comes from width and aspectRatio alone.
            Art(R.drawable.lw_sign, Modifier.matchParentSize(), ContentScale.FillBounds)
            // The uneven insets keep the text inside the painted face of the board; each line is
            // limited to one line, so long text is cut off rather than wrapping.
            Column(
                Modifier.fillMaxSize().padding(start = 28.dp, top = 27.dp, end = 22.dp, bottom = 29.dp),
                verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
            ) {
                if (label != null) Text(
                    label.uppercase(), color = Color(0xFF5B3B1E), fontSize = 10.sp,
                    fontWeight = FontWeight.ExtraBold, letterSpacing = 1.sp, lineHeight = 12.sp, maxLines = 1
                )
                Text(
                    big, color = Color(0xFF3A2614), fontSize = 28.sp,
                    fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center, lineHeight = 30.sp, maxLines = 1
                )
                Text(
                    small, color = Color(0xFF6B4A2A), fontSize = 11.sp,
                    fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, lineHeight = 13.sp, maxLines = 1
                )
            }
        }
    }
}

/* ── BOARD — cork + paper (doodled sketch-book) ────────────────── */

/** Grain dots scattered inside the draw area. */
private fun DrawScope.grain(c: Color, alpha: Float, count: Int, seed: Int) {
    // A fixed seed gives the same dot sequence on every draw, so the grain does not shift between
    // frames; each dot takes four floats in turn for alpha, radius, x and y.
    val r = Random(seed)
    repeat(count) {
        // Alpha varies from 0.5× to 1.5× the given alpha and radius from 1 to 3.2 px, with centres
        // spread uniformly over the draw area.
        drawCircle(
            c.copy(alpha = alpha * (0.5f + r.nextFloat())),
            radius = 1f + r.nextFloat() * 2.2f,
            center = Offset(r.nextFloat() * size.width, r.nextFloat() * size.height)
        )
    }
}


/** A single hand-drawn 5-point star outline (zig-zag polygon, closed path). */
private fun DrawScope.doodleStar(center: Offset, r: Float, color: Color) {
    val p = Path()
    // Ten vertices 36° apart, starting at -90° (straight up) and alternating between the outer and
    // inner radius.
    for (i in 0 until 10) {
        val a = Math.toRadians(-90.0 + i * 36.0)
        // Even vertices are the five tips at r and odd ones the inner corners at 0.45r; for
        // example i = 1 lies at -54° and 0.45r from the centre.
        val rr = if (i % 2 == 0) r else r * 0.45f
        val x = center.x + (cos(a) * rr).toFloat()
        val y = center.y + (sin(a) * rr).toFloat()
        if (i == 0) p.moveTo(x, y) else p.lineTo(x, y)
    }
    p.close()
    // Stroke width scales with the star, at 14 percent of its radius.
    drawPath(p, color, style = Stroke(width = r * 0.14f, cap = StrokeCap.Round))
}

/** A small squiggle (thin wavy line) used as an accent mark. */
private fun DrawScope.squiggle(start: Offset, len: Float, color: Color) {
    val p = Path()
    p.moveTo(start.x, start.y)
    var x = start.x
    var up = true
    // Each pass adds one curve 0.12·len long whose control point is 0.06·len above or below the
    // baseline, alternating; x runs 0, 0.12 … 0.96·len, so nine curves are drawn and the line ends
    // at 1.08·len; a zero or negative len adds no curves.
    while (x < start.x + len) {
        val c1 = x + len * 0.06f
        val cy = start.y + (if (up) -len * 0.06f else len * 0.06f)
        p.quadraticTo(c1, cy, x + len * 0.12f, start.y)
        x += len * 0.12f; up = !up
    }
    drawPath(p, color, style = Stroke(width = len * 0.02f, cap = StrokeCap.Round))
}

/* ── BOARD — tape & pin props ──────────────────────────────────── */

/** A round push pin with a soft shadow and highlight. */
@Composable
fun Pin(modifier: Modifier = Modifier, color: Color = Color(0xFFD7263D)) {
    Canvas(modifier.size(18.dp)) {
        val r = size.minDimension / 2
        // A darker circle shifted down and right gives the shadow, the body is drawn over it, and
        // a small white dot up and left gives the highlight.
        drawCircle(Color.Black.copy(alpha = 0.2f), radius = r * 0.9f, center = center + Offset(r * 0.25f, r * 0.3f))
        drawCircle(color, radius = r * 0.85f, center = center)
        drawCircle(Color.White.copy(alpha = 0.55f), radius = r * 0.3f, center = center + Offset(-r * 0.3f, -r * 0.3f))
    }
}

/** Translucent washi tape strip. */
@Composable
fun Tape(modifier: Modifier = Modifier) {
    // Fixed 46×16dp strip with the cream colour at 75 percent opacity so whatever lies under it
    // shows through.
    Box(modifier.size(width = 46.dp, height = 16.dp).background(Color(0xFFF3E9C8).copy(alpha = 0.75f)))
}

/* ── BOARD — hand-drawn ticket hero ────────────────────────────── */

/** Ticket outline with a half-round notch cut into each side. */
val TicketShape = GenericShape { size, _ ->
    val r = min(size.height * 0.12f, 26f); val c = size.height / 2
    // The notch radius is 12 percent of the height, capped at 26 px (pixels, not dp); c is the
    // vertical middle where both notches are centred. Example: height 100 gives r = 12 and a notch
    // from y 38 to 62, while height 300 is capped at r = 26.
    moveTo(0f, 0f); lineTo(size.width, 0f); lineTo(size.width, c - r)
    // The arc is centred on the right edge and sweeps -180° from the top (270°) through the left,
    // so it bows into the card and cuts a half-round notch.
    arcTo(Rect(size.width - r, c - r, size.width + r, c + r), 270f, -180f, false)
    lineTo(size.width, size.height); lineTo(0f, size.height); lineTo(0f, c + r)
    // Centred on the left edge, this arc sweeps -180° from the bottom (90°) through the right,
    // cutting the matching notch on the left side.
    arcTo(Rect(-r, c - r, r, c + r), 90f, -180f, false)
    close()
}

/** A large tilted ticket card with a pin at the top. */
@Composable
fun TicketHero(big: String, small: String, modifier: Modifier = Modifier, label: String? = null) {
    // The Box stacks children in order, so the Pin added last is drawn over the ticket; the
    // ticket's 8dp top padding lets the pin overlap its top edge.
    Box(modifier.fillMaxWidth().padding(vertical = 10.dp), contentAlignment = Alignment.TopCenter) {
        // tilt the ticket slightly off-axis below the pin
        Column(
            Modifier.padding(top = 8.dp).rotate(-1.5f)
                .shadow(6.dp, TicketShape, ambientColor = BoardInk, spotColor = BoardInk)
                .clip(TicketShape).background(Color(0xFFFFF7E5))
                .padding(horizontal = 30.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (label != null) Text(
                label.uppercase(), color = Color(0xFF3A3A44), fontSize = 13.sp,
                fontWeight = FontWeight.ExtraBold, letterSpacing = 1.sp
            )
            Text(
                big, color = Color(0xFF242A35), fontSize = 40.sp,
                fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center, lineHeight = 44.sp
            )
            // The control point sits above the canvas top, so the underline bows upward from 0.7h
            // on the left to 0.5h on the right; at 8dp height the stroke is 3.6dp wide.
            Canvas(Modifier.size(width = 150.dp, height = 8.dp)) {
                val p = Path()
                p.moveTo(0f, size.height * 0.7f)
                p.quadraticTo(size.width * 0.5f, -size.height * 0.1f, size.width, size.height * 0.5f)
                drawPath(p, Color(0xFFD7263D), style = Stroke(width = size.height * 0.45f, cap = StrokeCap.Round))
            }
            Text(
                small, modifier = Modifier.padding(top = 4.dp), color = Color(0xFF625A49),
                fontWeight = FontWeight.Bold, textAlign = TextAlign.Center
            )
        }
        // Rotate is applied before shadow and clip in the ticket's chain, so the shadow and the
        // notched outline tilt along with the content, while the pin stays upright.
        Pin(Modifier.align(Alignment.TopCenter))
    }
}

/** A dashed horizontal rule. */
@Composable
fun DashedDivider(c: Color, modifier: Modifier = Modifier) {
    // The stroke runs through the vertical centre and is as wide as the canvas is tall, so it
    // fills the whole 2dp band; dashes are 12 px on and 8 px off.
    Canvas(modifier.fillMaxWidth().height(2.dp)) {
        drawLine(
            c, start = Offset(0f, size.height / 2), end = Offset(size.width, size.height / 2),
            strokeWidth = size.height,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(12f, 8f))
        )
    }
}

/** A rounded, shadowed slab of cork that content is placed onto. */
@Composable
fun CorkBoard(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    // Shadow and clip use the same 10dp shape; the box takes its size from content, and the cork
    // canvas is only matched to that size.
    Box(
        modifier.fillMaxWidth().shadow(4.dp, RoundedCornerShape(10.dp))
            .clip(RoundedCornerShape(10.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        // The cork is drawn first so content() composes on top of it.
        Canvas(Modifier.matchParentSize()) { cork() }
        content()
    }
}

/* ── time hero, per theme ──────────────────────────────────────── */

@Composable
fun StyledTimeHero(
    c: AppColors, big: String, small: String, label: String? = null,
    frac: Float = 1f, totalMs: Long = 0L
) {
    // Only NEON uses totalMs, and only NEON, NIGHT and ANIME use frac; WORLD and BOARD show static
    // text.
    when (c.style) {
        ThemeStyle.PLAIN, ThemeStyle.INDUSTRIAL -> {}
        ThemeStyle.WORLD -> TreeHero(big, small, label = label)
        ThemeStyle.BOARD -> TicketHero(big, small, label = label)
        ThemeStyle.NEON -> NeonRailHero(c, big, small, label, frac, totalMs)
        // The night ring takes the time in two big lines, as NightCityParent splits it: "1 h" over "15 min".
        ThemeStyle.NIGHT -> big.split(' ').let { p -> NcTimeHero(p.take(2).joinToString(" "), p.drop(2).joinToString(" "), label, frac) }
        ThemeStyle.ANIME -> AnTimeHero(big, small, label, frac)
    }
}

/** Time text beside a vertical progress rail, with an optional duration scale. */
@Composable
fun NeonRailHero(
    c: AppColors, big: String, small: String, label: String?, frac: Float, totalMs: Long,
    boxed: Boolean = true
) {
    // Boxed mode wraps the row in card(c), so the surface follows c.style, with padding applied
    // inside the card.
    val mod = if (boxed) Modifier.fillMaxWidth().card(c).padding(horizontal = 18.dp, vertical = 16.dp)
    else Modifier.fillMaxWidth().padding(vertical = 8.dp)
    Row(mod, verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the text column all width left over, pushing the rail and scale to the
        // right edge.
        Column(Modifier.weight(1f)) {
            if (label != null) Text(label, color = c.muted, fontWeight = FontWeight.SemiBold)
            Text(
                big, color = c.text, fontSize = 40.sp,
                fontWeight = FontWeight.ExtraBold, lineHeight = 44.sp
            )
            Text(small, color = c.muted)
        }
        // Clamping means a negative frac shows an empty rail and anything above 1 a full one.
        val f = frac.coerceIn(0f, 1f)
        Box(Modifier.size(width = 8.dp, height = 104.dp)) {
            Canvas(Modifier.fillMaxSize()) {
                // A corner radius of half the width gives the rail fully rounded ends.
                val r = CornerRadius(size.width / 2)
                drawRoundRect(c.track, cornerRadius = r)
                if (f > 0f) {
                    // The fill grows up from the bottom: with the 104dp rail and f = 0.25, h =
                    // 26dp and the bar starts 78dp down.
                    val h = size.height * f
                    // soft glow around the filled part
                    drawRoundRect(
                        c.primary.copy(alpha = 0.25f),
                        topLeft = Offset(-size.width * 0.6f, size.height - h - 2f),
                        size = Size(size.width * 2.2f, h + 4f),
                        cornerRadius = CornerRadius(size.width)
                    )
                    // Drawn after the glow so the solid bar sits on top; the glow is 2.2 rail
                    // widths wide, centred with 0.6 widths on each side, and reaches 2 px past
                    // both ends of the bar.
                    drawRoundRect(
                        c.primary, topLeft = Offset(0f, size.height - h),
                        size = Size(size.width, h), cornerRadius = r
                    )
                }
            }
        }
        // The scale appears only for a positive total; SpaceBetween spreads three labels over the
        // same 104dp as the rail, so they mark its top (full), middle (half, by Long division) and
        // bottom (zero).
        if (totalMs > 0L) {
            Column(
                Modifier.height(104.dp).padding(start = 8.dp),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                Text(formatDuration(totalMs), color = c.muted, fontSize = 11.sp)
                Text(formatDuration(totalMs / 2), color = c.muted, fontSize = 11.sp)
                Text("0", color = c.muted, fontSize = 11.sp)
            }
        }
    }
}

/* ── NEON — glow backdrop ──────────────────────────────────────── */

private fun DrawScope.neonBackdrop(primary: Color) {
    // Dark base, then two radial glows: the primary colour centred at top middle with radius 0.9w,
    // and a faint lavender glow in the bottom-right corner with radius 0.7w.
    drawRect(Color(0xFF101218))
    drawCircle(
        brush = Brush.radialGradient(
            listOf(primary.copy(alpha = 0.09f), Color.Transparent),
            center = Offset(size.width / 2, 0f), radius = size.width * 0.9f
        ),
        radius = size.width * 0.9f, center = Offset(size.width / 2, 0f)
    )
    // Gradient and circle share centre and radius, so each glow fades to transparent exactly at
    // the circle's edge.
    drawCircle(
        brush = Brush.radialGradient(
            listOf(Color(0xFFB29CFF).copy(alpha = 0.05f), Color.Transparent),
            center = Offset(size.width, size.height), radius = size.width * 0.7f
        ),
        radius = size.width * 0.7f, center = Offset(size.width, size.height)
    )
}

/** NEON screen backdrop: the glow backdrop in the palette's primary colour. */
@Composable
fun NeonBackdrop(modifier: Modifier = Modifier) {
    // The colour comes from the LocalAppColors composition local, so the backdrop follows whatever
    // palette is provided above it rather than a parameter.
    val primary = LocalAppColors.current.primary
    Canvas(modifier.fillMaxSize()) { neonBackdrop(primary) }
}

/**
 * A static neon preview painted in the theme's own primary colour:
 * a few list rows and a progress rail.
 */
@Composable
fun NeonPreviewArt(c: AppColors, modifier: Modifier = Modifier) {
    // Uses c.primary directly instead of the composition local, so a preview can show a theme
    // other than the current one; clipToBounds keeps the rail glow inside the preview.
    Canvas(modifier.clipToBounds()) {
        neonBackdrop(c.primary)
        val w = size.width
        val h = size.height
        for (i in 0 until 3) {
            // Three rows at 0.30h, 0.52h and 0.74h, each a pill followed by a thin rule 0.14h
            // lower.
            val y = (i * 0.22f + 0.3f) * h
            drawRoundRect(
                Color(0xFF2B3542), topLeft = Offset(w * 0.1f, y), size = Size(w * 0.48f, h * 0.07f),
                cornerRadius = CornerRadius(h * 0.035f)
            )
            drawLine(
                Color(0xFF465267), start = Offset(w * 0.1f, y + h * 0.14f),
                end = Offset(w * 0.68f, y + h * 0.14f), strokeWidth = 1.5f
            )
        }
        val railX = w * 0.8f
        // The rail track runs from 0.18h to 0.82h; the fill drawn later covers 0.46h to 0.82h,
        // about 56 percent of it.
        drawRoundRect(
            Color(0xFF2B3542), topLeft = Offset(railX, h * 0.18f), size = Size(w * 0.04f, h * 0.64f),
            cornerRadius = CornerRadius(w * 0.02f)
        )
        drawRoundRect(
            c.primary.copy(alpha = 0.25f), topLeft = Offset(railX - w * 0.025f, h * 0.44f),
            size = Size(w * 0.09f, h * 0.4f), cornerRadius = CornerRadius(w * 0.04f)
        )
        drawRoundRect(
            c.primary, topLeft = Offset(railX, h * 0.46f), size = Size(w * 0.04f, h * 0.36f),
            cornerRadius = CornerRadius(w * 0.02f)
        )
    }
}

private fun DrawScope.paperBackdrop() {
    val w = size.width; val h = size.height
    drawRect(Brush.verticalGradient(listOf(Color(0xFFFAE592), Color(0xFFF9DF82), Color(0xFFF5D670))))
    grain(Color(0xFF8A6A1E), 0.05f, (w * h / 900f).toInt().coerceAtMost(1400), 11)
    val ink = Color(0xFF285FB0).copy(alpha = 0.35f)
    doodleStar(Offset(w * 0.92f, h * 0.06f), w * 0.03f, ink)
    doodleStar(Offset(w * 0.06f, h * 0.32f), w * 0.022f, ink)
    doodleStar(Offset(w * 0.94f, h * 0.58f), w * 0.026f, ink)
    doodleStar(Offset(w * 0.08f, h * 0.86f), w * 0.03f, ink)
    squiggle(Offset(w * 0.7f, h * 0.965f), w * 0.2f, ink)
}

/* ── cork board details ────────────────────────────────────────── */

fun DrawScope.cork() {
    // With the default start and end, the linear gradient runs diagonally from the top-left corner
    // to the bottom-right.
    drawRect(
        Brush.linearGradient(
            listOf(Color(0xFFC08D55), Color(0xFFB27B44), Color(0xFFBD8A50))
        )
    )
    // Dark grain is one dot per 260 px² capped at 2500, light grain one per 700 px² capped at 900;
    // a 400×300 px area gets 461 and 171 dots, while 1080×600 px reaches 2492 and is capped to
    // 900. Different seeds keep the two layers from overlapping dot for dot.
    grain(Color(0xFF6E4520), 0.35f, (size.width * size.height / 260f).toInt().coerceAtMost(2500), 3)
    grain(Color(0xFFF0C890), 0.3f, (size.width * size.height / 700f).toInt().coerceAtMost(900), 5)
}

/**
 * Tints the shadows of BOARD cards and the ticket hero.
 */
private val BoardInk = Color(0xFF4A3410)

/** Draws the painter stretched over the whole area behind the content. */
fun Modifier.paperBehind(painter: Painter, colorFilter: ColorFilter? = null): Modifier =
    drawBehind { with(painter) { draw(size = size, colorFilter = colorFilter) } }
