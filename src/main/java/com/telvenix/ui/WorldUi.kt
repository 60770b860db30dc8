/*
 * Shared Compose building blocks for the "lw" screens: size helpers that scale design pixels into
 * dp and sp, card and veil modifiers, text, icon, button and avatar wrappers, and task rows with a
 * status circle. Every size given in design pixels goes through the PX factor via px or tx, so all
 * these pieces scale together. Task and reward art is picked by testing a title against ordered
 * keyword lists, and the first list that matches wins. LwTaskRow combines lwCard, LwArt, LwText,
 * LwPoints and LwStatusCircle into a single row.
 */
package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telvenix.R

// Scale factor from design pixels to dp/sp.
private const val PX = 0.38092592f

/**
 * Loaded from resources; among the shown code only LwBurnedText uses this font.
 */
private val pangolin = FontFamily(Font(R.font.pangolin))

/**
 * Converts design pixels to dp by multiplying by PX, so 150.px is about 57.14dp and 28.px is about
 * 10.67dp.
 */
val Int.px get() = (this * PX).dp
val Float.px get() = (this * PX).dp
/**
 * Same scaling, but to sp for font sizes and line heights, so 47.tx is about 17.90sp.
 */
val Int.tx get() = (this * PX).sp

/**
 * Wraps lwWoodFrame and adds a flat fill only when background is neither the default cream nor
 * white. Those two values get no extra fill. The fill is inset 4dp on every side with 6dp corners,
 * and its size comes from the drawn size, so it follows whatever size the caller gives.
 */
fun Modifier.lwCard(radius: Int = 28, background: Color = Lw.cream, border: Color = Lw.border): Modifier = composed {
    lwWoodFrame().then(
        if (background != Lw.cream && background != Color.White)
            drawBehind {
                val inset = 4.dp.toPx()
                drawRoundRect(background, Offset(inset, inset), Size(size.width - 2 * inset, size.height - 2 * inset), CornerRadius(6.dp.toPx()))
            } else Modifier,
    )
}

/**
 * The order matters: the clip comes first, so the translucent fill and the 2px border both follow
 * the same rounded shape. The shape defaults to radius design pixels, so lwVeil(24) gives corners
 * of about 9.14dp.
 */
fun Modifier.lwVeil(radius: Int = 32, shape: Shape = RoundedCornerShape(radius.px)): Modifier = this
    .clip(shape)
    .background(Lw.cream.copy(alpha = 0.86f))
    .border(2.px, Lw.border.copy(alpha = 0.75f), shape)

@Composable
fun LwIcon(res: Int, size: Dp, tint: Color, modifier: Modifier = Modifier, description: String? = null) {
    // The size is set on the modifier the caller passes in, so it overrides any size the caller
    // set earlier in that modifier chain.
    Icon(painterResource(res), description, modifier = modifier.size(size), tint = tint)
}

@Composable
fun LwArt(res: Int, modifier: Modifier = Modifier, scale: ContentScale = ContentScale.Fit, description: String? = null) {
    Image(painterResource(res), description, modifier = modifier, contentScale = scale)
}

@Composable
fun LwText(
    text: String,
    sizePx: Int,
    color: Color = Lw.ink,
    weight: FontWeight = FontWeight.ExtraBold,
    modifier: Modifier = Modifier,
    align: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE,
) {
    // Line height is sizePx times 1.22, cut to an Int before scaling. For sizePx 38 that is 46.36,
    // which becomes 46, then about 17.52sp. Overflow always ends in an ellipsis, but it only shows
    // when maxLines limits the text.
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = sizePx.tx,
        fontWeight = weight,
        textAlign = align,
        lineHeight = (sizePx * 1.22f).toInt().tx,
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines,
    )
}

@Composable
fun LwBurnedText(
    text: String,
    sizePx: Int,
    color: Color = Color(0xFF2B1608),
    modifier: Modifier = Modifier,
    maxLines: Int = 1,
) {
    // Blends the requested color 35% toward the fixed core tone. With the default color the two
    // match, so core is unchanged.
    val core = lerp(color, Color(0xFF2B1608), 0.35f)
    val base = TextStyle(
        fontSize = sizePx.tx,
        fontFamily = pangolin,
        lineHeight = (sizePx * 1.2f).toInt().tx,
    )
    // The two Text layers share one style, text and maxLines, and both start at TopStart. They
    // therefore overlap glyph for glyph: a faint wide-blur layer below, then the sharper core
    // layer on top.
    Box(modifier, contentAlignment = Alignment.TopStart) {
        Text(
            text = text,
            color = Color(0x55A0602A),
            style = base.copy(shadow = Shadow(color = Color(0xAA9A5524), blurRadius = 14f)),
            overflow = TextOverflow.Ellipsis,
            maxLines = maxLines,
        )
        Text(
            text = text,
            color = core,
            style = base.copy(shadow = Shadow(color = Color(0xCC6B3410), blurRadius = 3f)),
            overflow = TextOverflow.Ellipsis,
            maxLines = maxLines,
        )
    }
}

@Composable
fun LwAvatar(id: String?, sizePx: Int, modifier: Modifier = Modifier, description: String? = null, photo: ImageBitmap? = null) {
    // The outer circle is sizePx plus 16 design pixels and is filled white. The centred avatar is
    // sizePx, which leaves a white ring of 8 design pixels, about 3.05dp, around it.
    Box(modifier.size((sizePx + 16).px).clip(CircleShape).background(Color.White), Alignment.Center) {
        CartoonAvatar(id, sizePx.px, Modifier.background(Lw.avatarBg(id), CircleShape), description, photo = photo)
    }
}

@Composable
fun LwPrimaryButton(
    text: String,
    icon: Int?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    heightPx: Int = 150,
    color: Color = Lw.green,
) {
    // The clip comes before background and clickable, so the fill and the click ripple stay inside
    // the 38px rounded corners. The row always fills the full width.
    Row(modifier.fillMaxWidth().height(heightPx.px).clip(RoundedCornerShape(38.px)).background(color).clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        // The 28px spacer is added only together with an icon, so a button without an icon has its
        // text exactly centred.
        if (icon != null) {
            LwIcon(icon, 64.px, Color.White)
            Box(Modifier.size(28.px))
        }
        LwText(text, 47, Color.White)
    }
}

@Composable
fun LwOutlineButton(text: String, icon: Int?, onClick: () -> Unit, modifier: Modifier = Modifier, heightPx: Int = 130) {
    // Unlike the primary button, this one does not fill the width: it wraps its content. The
    // padding is applied after clickable, so the 24px side padding is part of the click area too.
    Row(modifier.height(heightPx.px).clip(RoundedCornerShape(36.px)).background(Color.White)
        .border(4.px, Lw.green, RoundedCornerShape(36.px)).clickable(onClick = onClick)
        .padding(horizontal = 24.px), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        if (icon != null) {
            LwIcon(icon, 52.px, Lw.green)
            Box(Modifier.size(20.px))
        }
        LwText(text, 40, Lw.green)
    }
}

@Composable
fun LwPoints(text: String, sizePx: Int = 39, color: Color = Lw.orange, starPx: Int = 48) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.px)) {
        LwArt(R.drawable.lw_star, Modifier.size(starPx.px))
        LwText(text, sizePx, color)
    }
}

@Composable
fun LwTile(icon: Int, iconColor: Color, background: Color, sizePx: Int = 112, iconPx: Int = 60) {
    // The icon is centred in a rounded square. Both sizes are in design pixels, so the defaults
    // give about 42.66dp for the square and about 22.86dp for the icon.
    Box(Modifier.size(sizePx.px).clip(RoundedCornerShape(32.px)).background(background), Alignment.Center) {
        LwIcon(icon, iconPx.px, iconColor)
    }
}

@Composable
fun LwChildNav(selected: Int, gender: String?, onSelect: (Int) -> Unit) {
    // The trailing label lambda is passed empty on purpose.
    ArtChildNav("lw", selected, gender ?: "", 163, 31, modifier = Modifier.background(Lw.cream), onSelect = onSelect) { _, _, _ -> }
}

@Composable
fun LwSectionTitle(title: String, trailing: String?) {
    // Title and trailing text sit on a veil with 24px corners. The weight on the title pushes the
    // optional trailing text to the far right, and it ellipsizes rather than wraps.
    Row(Modifier.fillMaxWidth().lwVeil(24).padding(horizontal = 18.px, vertical = 10.px), verticalAlignment = Alignment.CenterVertically) {
        LwText(title, 43, modifier = Modifier.weight(1f))
        if (trailing != null) LwText(trailing, 32, Lw.muted2, FontWeight.Bold)
    }
}

/**
 * Branches are tested from top to bottom and the first match decides. A title that matches both
 * the homework list and the book list gets homework art. Titles that match no list fall back to
 * the default task art.
 */
fun lwTaskArt(title: String): Int {
    val w = ArtWords(title)
    return when {
        w.has("урок", "домашк", "школ", "задач", "homework", "lesson", "school", "study",
            "deberes", "tarea", "escuela", "estudi") -> R.drawable.lw_task_homework
        w.has("читат", "книг", "прочит", "read", "book", "leer", "libro", "lectura") -> R.drawable.lw_task_book
        w.has("собак", "выгул", "пёс", "пес", "dog", "perro", "pasear") -> R.drawable.lw_task_dog
        w.has("корм", "кошк", "кот", "питом", "хомяк", "рыбк", "cat", "pet", "feed", "fish",
            "hamster", "gato", "mascota", "pez", "peces", "hámster") -> R.drawable.lw_task_pet
        w.has("посуд", "тарел", "dish", "plate", "platos", "vajilla") -> R.drawable.lw_task_dishes
        w.has("мусор", "ведро", "trash", "garbage", "rubbish", "basura") -> R.drawable.lw_task_trash
        w.has("пылесос", "пропылесос", "vacuum", "hoover", "aspir") -> R.drawable.lw_task_vacuum
        w.has("комнат", "убра", "подмест", "порядок", "дому", "уборк", "room", "tidy", "clean",
            "sweep", "habitaci", "orden", "limpi", "barr") -> R.drawable.lw_task_broom
        w.has("кроват", "постел", "заправ", "bed", "cama") -> R.drawable.lw_task_bed
        w.has("цвет", "полить", "полив", "растен", "plant", "flower", "water", "planta",
            "flor", "regar") -> R.drawable.lw_task_plant
        w.has("зуб", "teeth", "tooth", "diente") -> R.drawable.lw_task_toothbrush
        w.has("спорт", "зарядк", "футбол", "бег", "трениров", "мяч", "sport", "exercis", "football",
            "soccer", "run", "training", "ball", "deporte", "fútbol", "futbol", "correr", "entren", "pelota") -> R.drawable.lw_task_sport
        w.has("музык", "гитар", "пианин", "скрипк", "петь", "music", "guitar", "piano",
            "violin", "sing", "música", "musica", "guitarra", "violín", "cantar") -> R.drawable.lw_task_music
        w.has("телефон", "phone", "teléfono", "telefono", "móvil", "movil") -> R.drawable.lw_task_phone
        w.has("игр", "свобод", "game", "free", "juego", "libre") -> R.drawable.lw_task_gamepad
        else -> R.drawable.lw_task_default
    }
}

/**
 * The reward kind is checked before the title. A kind of "minutes" or "pause" always gives
 * extra-time art, even when the title names pizza. Title keywords are used only for other kinds,
 * again with the first matching list winning.
 */
fun lwRewardArt(kind: String, title: String): Int {
    val w = ArtWords(title)
    return when {
        kind == "minutes" || kind == "pause" -> R.drawable.lw_reward_extra_time
        kind == "unlock" -> R.drawable.lw_reward_app_unlock
        kind == "bedtime" -> R.drawable.lw_reward_bedtime
        w.has("настольн", "board", "mesa") -> R.drawable.lw_reward_board_game
        w.has("фильм", "кино", "мульт", "movie", "film", "cinema", "cartoon",
            "película", "pelicula", "cine", "peli") -> R.drawable.lw_reward_movie
        w.has("морожен", "ice", "helado") -> R.drawable.lw_reward_icecream
        w.has("пицц", "pizza") -> R.drawable.lw_reward_pizza
        w.has("наушник", "headphone", "auricular", "cascos") -> R.drawable.lw_reward_headphones
        w.has("игр", "приставк", "game", "console", "juego", "consola", "videojuego") -> R.drawable.lw_reward_game
        w.has("подар", "сюрприз", "gift", "present", "surprise", "regalo", "sorpresa") -> R.drawable.lw_reward_gift
        w.has("парк", "гуля", "прогул", "аттракц", "park", "walk", "outing",
            "parque", "paseo", "atracci") -> R.drawable.lw_reward_park
        w.has("игрушк", "мишк", "toy", "teddy", "juguete", "peluche") -> R.drawable.lw_reward_toy
        else -> R.drawable.lw_reward_default
    }
}

@Composable
fun LwTaskRow(
    title: String,
    subtitle: String,
    subtitleColor: Color = Lw.muted,
    points: String?,
    status: LwRunStatus,
    onStatus: (() -> Unit)?,
    modifier: Modifier = Modifier,
    cardColor: Color = Lw.cream,
    art: Int = lwTaskArt(title),
) {
    // The default art is worked out from the title when the function is called, unless the caller
    // passes its own art. cardColor reaches lwCard as its fill, so cream or white cards show only
    // the frame.
    Row(modifier.fillMaxWidth().lwCard(28, cardColor).padding(start = 22.px, top = 28.px, end = 36.px, bottom = 28.px),
        verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(114.px).clip(CircleShape).background(Lw.iconBg), Alignment.Center) {
            LwArt(art, Modifier.size(102.px))
        }
        Column(Modifier.weight(1f).padding(start = 28.px)) {
            LwText(title, 38)
            LwText(subtitle, 29, subtitleColor, FontWeight.SemiBold)
        }
        // When points is null, the points are left out but the 24px spacer stays. This keeps the
        // status circle at the same distance from the right edge.
        if (points != null) LwPoints(points)
        Box(Modifier.size(24.px))
        LwStatusCircle(status, onStatus)
    }
}

@Composable
fun LwStatusCircle(status: LwRunStatus, onClick: (() -> Unit)?) {
    // A click handler is attached only when onClick is non-null, so a read-only row does not react
    // to taps. The same 60px clipped circle is the base for all four states.
    val modifier = Modifier.size(60.px).clip(CircleShape).let { if (onClick != null) it.clickable(onClick = onClick) else it }
    when (status) {
        // The OPEN state has no fill, only a green 4px ring, whereas every other state draws a
        // tinted fill with a centred icon.
        LwRunStatus.OPEN -> Box(modifier.border(4.px, Lw.green, CircleShape))
        LwRunStatus.DONE -> Box(modifier.background(Lw.green), Alignment.Center) {
            LwIcon(R.drawable.lw_ui_check, 38.px, Color.White)
        }
        LwRunStatus.WAITING -> Box(modifier.background(Lw.orange.copy(alpha = 0.16f)), Alignment.Center) {
            LwIcon(R.drawable.lw_ui_hourglass, 34.px, Lw.orange)
        }
        LwRunStatus.FAILED -> Box(modifier.background(Lw.red.copy(alpha = 0.12f)), Alignment.Center) {
            LwIcon(R.drawable.lw_ui_close, 34.px, Lw.red)
        }
    }
}
