/*
 * Draws the parent home screen's header, red alarm stripe, add-child tile, bottom dock button and
 * slogan footer in the industrial style. Each piece is a stateless composable: callers pass flags
 * such as demo, needsPremium, dark and badge along with onClick lambdas, and nothing is remembered
 * here. Sizes, colours and the shapes IndShape, IndBlob and BlobShape come from the shared kit.
 * Every surface is clipped before its background, so each fill follows its shape.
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyEvent
import com.telvenix.remote.FamilyRepository
import com.telvenix.remote.ServerFamily
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.remember
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.telvenix.logic.formatDuration
import com.telvenix.logic.formatUsed
import com.telvenix.remote.RemoteControlSettings
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextGeometricTransform

// Second copies of IndFamilyHeader, IndAlarmStripe, IndAddChildButton, IndDockButton and IndFooter;
// the built copies are the ones in IndustrialParent.kt (this file is listed in build-excludes.txt).


@Composable
private fun IndFamilyHeader(demo: Boolean) {
    // Avatar tile, title column and round icon button sit in one row. Only the middle column is
    // weighted, so a long title is ellipsized rather than pushing the button off the row.
    Row(Modifier.fillMaxWidth().padding(top = 16.ip, bottom = 18.ip)) {
        // The 76-wide avatar tile centres its content, but both glyph parts override that with
        // their own align, so they stack inside the tile.
        Box(
            Modifier.size(76.ip).clip(IndBlob).background(Ind.inkSoft),
            contentAlignment = Alignment.Center
        ) {
            // Minimal inline person glyph.
            Box(
                Modifier.size(32.ip).clip(CircleShape).background(Ind.sunSoft)
                    .align(Alignment.TopCenter).offset(y = 13.ip)
            )
            // This second shape is 46 wide and 24 tall, pinned to the tile's bottom edge beneath
            // the head circle, which is offset 13 down from the top.
            Box(
                Modifier.size(46.ip, 24.ip).clip(BlobShape).background(Ind.sunSoft)
                    .align(Alignment.BottomCenter)
            )
        }
        // weight(1f) gives this column all the width left after the 76 avatar and the 56 button,
        // which is what lets maxLines and Ellipsis take effect on the title.
        Column(Modifier.padding(start = 12.ip).weight(1f)) {
            Text(
                tr(
                    "Мои дети",
                    "My children",
                    "Mis hijos"
                ), style = indH1, color = Ind.ink, maxLines = 1, overflow = TextOverflow.Ellipsis
            )
            // The DEMO pill repeats the demo notice in the header, so the mode stays visible after
            // the notice scrolls away.
            if (demo) Box(
                Modifier.padding(top = 4.ip).clip(CircleShape).background(Ind.sunSoft)
            ) {
                // The pill label is the same literal in every language, unlike the localized title
                // above it.
                IndText(
                    "DEMO", 22, Ind.ink, Modifier.padding(horizontal = 9.ip, vertical = 9.ip),
                    weight = FontWeight.Bold
                )
            }
        }
        // A 56-wide circle holding a 26-wide icon, so the icon keeps 15 of padding on each side.
        Box(
            Modifier.size(56.ip).clip(CircleShape).background(Ind.freeSurface)
                .clickable { }, contentAlignment = Alignment.Center
        ) {
            // ColorFilter.tint recolours the drawable to Ind.ink whatever colours the resource
            // itself has.
            Image(
                painterResource(R.drawable.ind_ic_perm),
                null,
                Modifier.size(26.ip),
                colorFilter = ColorFilter.tint(Ind.ink)
            )
        }
    }
}

/** One alarm banner. */
@Composable
fun IndAlarmStripe(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Clip comes before background, so the red fill follows IndShape. Clickable comes before
    // padding, so the whole padded stripe is the touch target.
    Row(
        modifier.fillMaxWidth().clip(IndShape).background(Ind.danger).clickable { onClick() }
            .padding(20.ip), verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is tinted white so that it stands out on the Ind.danger fill, just as the text
        // does.
        Image(
            painterResource(R.drawable.ind_ic_warn), null, Modifier.size(30.ip),
            colorFilter = ColorFilter.tint(Color.White)
        )
        // The text after this spacer is weighted, so it wraps within the remaining width, and the
        // icon stays at 30 however long the alarm is.
        Spacer(Modifier.width(16.ip))
        // At most three lines are shown; a longer alarm text is cut off there.
        IndText(
            text,
            30,
            Color.White,
            Modifier.weight(1f),
            34.ip,
            weight = FontWeight.Bold,
            maxLines = 3
        )
    }
}

/**
 * The tile always calls onClick; needsPremium only changes the trailing chevron and whether the
 * notice pill appears beneath it.
 */
@Composable
private fun IndAddChildButton(needsPremium: Boolean, onClick: () -> Unit) {
    // warn is the colour used for the notice text, which matches the notice's 3.dp border.
    val warn = Ind.danger
    // The tile and the optional notice share this column, so the notice sits 8 below the tile and
    // spans no wider than it.
    Column(Modifier.fillMaxWidth().padding(top = 18.ip)) {
        // The tile has a fixed height of 112. The clickable modifier comes before the horizontal
        // padding, so the whole tile, padding included, reacts to taps.
        Row(
            Modifier.fillMaxWidth().height(112.ip).clip(IndShape).background(Ind.inkSoft)
                .clickable { if (needsPremium) onClick() else onClick() }
                .padding(horizontal = 26.ip), verticalAlignment = Alignment.CenterVertically
        ) {
            // A plus icon at the start, tinted ink against the inkSoft tile.
            Image(
                painterResource(R.drawable.ind_ic_plus), null, Modifier.size(30.ip),
                colorFilter = ColorFilter.tint(Ind.ink)
            )
            // An 18 gap separates the icon from the label.
            Spacer(Modifier.width(18.ip))
            // The label is weighted, so it fills the space between the plus icon and the optional
            // chevron and wraps there.
            IndText(
                tr(
                    "Добавить ещё одного ребёнка",
                    "Add another child",
                    "Añadir otro hijo"
                ), 32, Ind.ink, Modifier.weight(1f), 36.ip, weight = FontWeight.Bold
            )
            // The chevron gives way to the notice below whenever premium is needed.
            if (!needsPremium) Image(
                painterResource(R.drawable.ind_ic_chev), null, Modifier.size(28.ip),
                colorFilter = ColorFilter.tint(Ind.muted)
            )
        }
        // The border uses the same CircleShape as the clip, so the red outline follows the pill's
        // rounded ends.
        if (needsPremium) Box(
            Modifier.padding(top = 8.ip).clip(CircleShape)
                .background(Ind.dangerSoft).border(3.dp, Ind.danger, CircleShape)
        ) {
            // The notice text is in the danger colour on dangerSoft, at size 26, which is smaller
            // than the tile's 32 label.
            IndText(
                "⚠ Управление ещё 2-мя и более детьми работает только на платной/бесплатной версиях",
                26,
                warn,
                Modifier.padding(horizontal = 14.ip, vertical = 9.ip),
                weight = FontWeight.Bold
            )
        }
    }
}


// ══════════════ КНОПКИ ВНИЗУ ══════════════

@Composable
fun IndDockButton(
    label: String,
    icon: Int,
    dark: Boolean,
    badge: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // Dark swaps the two colours, so the icon always contrasts with its tile.
    val bg = if (dark) Ind.inkSoft else Ind.freeSurface
    val fg = if (dark) Ind.freeSurface else Ind.ink
    // Buttons without a badge are drawn at 90% opacity, so the one with pending alarms stands out
    // slightly.
    Column(
        modifier.alpha(if (badge) 1f else 0.9f),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The tile fills the width the caller's modifier allows and is 126 high. The clickable
        // modifier comes after the clip, so the touch feedback stays inside IndShape.
        Box(
            Modifier.fillMaxWidth().height(126.ip).clip(IndShape)
                .background(bg).clickable { onClick() },
            contentAlignment = Alignment.Center
        ) {
            // The icon is tinted fg, which the dark flag sets to the opposite of the tile colour.
            Image(
                painterResource(icon), null, Modifier.size(54.ip),
                colorFilter = ColorFilter.tint(fg)
            )
            // The dot is pushed past the tile's top-end corner. Its ivory border matches the page
            // background, so it looks cut out of the tile's edge.
            if (badge) Box(
                Modifier.align(Alignment.TopEnd).offset(x = 14.ip, y = (-8).dp)
                    .size(32.ip).clip(CircleShape).background(Ind.danger).border(
                        3.dp, Ind.ivory, CircleShape
                    )
            )
        }
        // The label is limited to one line with an ellipsis, so every dock button has the same
        // height whatever its label.
        IndText(
            label,
            26,
            Ind.ink,
            Modifier.padding(top = 10.ip),
            weight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

// ══════════════ ПОДВАЛ «СОЗДАВАЙ, НЕ ОТВЛЕКАЙСЯ» ══════════════

@Composable
private fun IndFooter() {
    // The background comes before the padding, so the ivory fill covers the padded area too. The
    // start padding is 26 and the end padding is 20.
    Row(
        Modifier.fillMaxWidth().background(Ind.ivory)
            .padding(top = 10.ip, bottom = 14.ip, start = 26.ip, end = 20.ip),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The footer icon is 44 wide and tinted ink.
        Image(
            painterResource(R.drawable.ind_ic_eye),
            null,
            Modifier.size(44.ip),
            colorFilter = ColorFilter.tint(Ind.ink)
        )
        // There is a 10 gap between the icon and the slogan.
        Spacer(Modifier.width(10.ip))
        // The slogan is weighted, so it wraps within the row and never pushes the icon out of
        // place.
        IndText(
            tr(
                "Создавай. Не отвлекайся.",
                "Create. Don't get distracted.",
                "Crea. Sin distraerte."
            ), 26, Ind.ink, Modifier.weight(1f), 30.ip, weight = FontWeight.Bold
        )
    }
}
