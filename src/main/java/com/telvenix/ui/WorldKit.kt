package com.telvenix.ui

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.telvenix.R
import com.telvenix.remote.TaskRun

// Function forms of the design-pixel units of WorldUi.kt (Int.px, Float.px, Int.tx).
fun getPx(v: Int): Dp = v.px
fun getPx(v: Float): Dp = v.px
fun getTx(v: Int): TextUnit = v.tx

// Receiver forms of lwStatus / lwRunSubtitle (WorldChild.kt).
fun TaskRun.lwStatus(): LwRunStatus = lwStatus(this)
fun TaskRun.lwRunSubtitle(photo: Boolean): Pair<String, Color> = lwRunSubtitle(this, photo)

// drawNineSlice with the modifier as first argument.
fun drawNineSlice(m: Modifier, img: ImageBitmap, inset: Int, corner: Float): Modifier = m.drawNineSlice(img, inset, corner)

/** Строка настройки на доске: картинка слева, заголовок и подпись; вся строка нажимается. */
@Composable
fun WorldSettingRow(title: String, subtitle: String, subtitleColor: Color, art: @Composable () -> Unit, plank: Int, onClick: () -> Unit) {
    Box(Modifier.fillMaxWidth().height(170.px).clip(RoundedCornerShape(30.px)).clickable(onClick = onClick)) {
        LwArt(plank, Modifier.fillMaxSize(), ContentScale.FillBounds)
        Row(Modifier.fillMaxSize().padding(start = 30.px, end = 36.px), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(104.px).clip(CircleShape).background(Lw.cream), Alignment.Center) { art() }
            Column(Modifier.weight(1f).padding(start = 28.px)) {
                LwText(title, 38, maxLines = 1)
                LwText(subtitle, 27, subtitleColor, FontWeight.SemiBold, maxLines = 1)
            }
            LwIcon(R.drawable.lw_ui_chevron, 40.px, Lw.muted)
        }
    }
}

/** Картинка для места art в WorldSettingRow. */
@Composable
fun WorldRowArt(res: Int) {
    LwArt(res, Modifier.size(80.px))
}

/** Строка с переключателем; вся строка переключает. */
@Composable
fun WorldSwitchRow(text: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().clickable { onChange(!checked) }.padding(horizontal = 8.px), verticalAlignment = Alignment.CenterVertically) {
        LwText(text, 36, modifier = Modifier.weight(1f))
        Spacer(Modifier.width(20.px))
        LwSwitch(checked, onChange)
    }
}

/** Степпер: подпись (если есть), «−», значение, «+». */
@Composable
fun WorldStepper(label: String?, value: String, minus: () -> Unit, plus: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        if (label != null) LwText(label, 34, Lw.muted2, FontWeight.Bold, Modifier.width(180.px), maxLines = 1)
        Box(Modifier.size(100.px).clip(CircleShape).background(Lw.iconBg).clickable(onClick = minus), Alignment.Center) {
            LwIcon(R.drawable.lw_ui_minus, 44.px, Lw.green)
        }
        LwText(value, 44, modifier = Modifier.weight(1f), align = TextAlign.Center, maxLines = 1)
        Box(Modifier.size(100.px).clip(CircleShape).background(Lw.iconBg).clickable(onClick = plus), Alignment.Center) {
            LwIcon(R.drawable.lw_ui_plus, 44.px, Lw.green)
        }
    }
}

/** Вкладки на деревянной дорожке (как фильтр на экране заданий): заголовок и строка-итог. */
@Composable
fun WorldSegmented(titles: List<Pair<String, String?>>, selected: Int, accent: Color = Lw.green, onSelect: (Int) -> Unit) {
    val track = ImageBitmap.imageResource(R.drawable.lw_tabs_track)
    val tab = ImageBitmap.imageResource(R.drawable.lw_tab_selected)
    val density = LocalDensity.current
    Row(Modifier.fillMaxWidth().drawNineSlice(track, 34, with(density) { 16.dp.toPx() }).padding(12.px)) {
        titles.forEachIndexed { i, (t, sub) ->
            val on = i == selected
            Column(
                Modifier.weight(1f)
                    .then(if (on) Modifier.drawNineSlice(tab, 32, with(density) { 15.dp.toPx() }) else Modifier)
                    .clickable { onSelect(i) }.padding(vertical = 16.px),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                LwText(t, 32, if (on) accent else Lw.ink, if (on) FontWeight.ExtraBold else FontWeight.Bold, maxLines = 1)
                if (sub != null) LwText(sub, 24, Lw.muted, FontWeight.SemiBold, maxLines = 1)
            }
        }
    }
}

/** Фишка дня недели: залита accent, когда выбрана; сегодня — с обводкой. */
@Composable
fun WorldDayChip(label: String, on: Boolean, today: Boolean, accent: Color, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Column(
        modifier.clip(RoundedCornerShape(24.px)).background(if (on) accent else Lw.cream)
            .border(3.px, if (today) Lw.ink else Lw.border, RoundedCornerShape(24.px))
            .clickable(onClick = onClick).padding(vertical = 16.px),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        LwText(label, 30, if (on) Color.White else Lw.ink, maxLines = 1)
        LwText(if (on) "✓" else " ", 24, if (on) Color.White else Lw.muted, maxLines = 1)
    }
}

/** Тонкая линия между строками (как в истории баллов профиля). */
@Composable
fun WorldDivider(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxWidth().height(2.px).background(Color(0xFFE4DED2)))
}

/**
 * Рамка из трёх картинок: верх по ширине прижат кверху, низ — книзу, середина растянута между
 * ними. Если места на середину нет, верх и низ делят высоту пополам.
 */
fun Modifier.lwStretchFrame(top: Int, middle: Int, bottom: Int): Modifier = composed {
    val t = ImageBitmap.imageResource(top)
    val m = ImageBitmap.imageResource(middle)
    val b = ImageBitmap.imageResource(bottom)
    drawBehind {
        val w = size.width.toInt()
        val h = size.height.toInt()
        var th = (t.height * size.width / t.width).toInt()
        var bh = (b.height * size.width / b.width).toInt()
        if (th + bh > h) { th = h / 2; bh = h - th }
        drawImage(t, IntOffset.Zero, IntSize(t.width, t.height), IntOffset(0, 0), IntSize(w, th))
        if (h - th - bh > 0) drawImage(m, IntOffset.Zero, IntSize(m.width, m.height), IntOffset(0, th), IntSize(w, h - th - bh))
        drawImage(b, IntOffset.Zero, IntSize(b.width, b.height), IntOffset(0, h - bh), IntSize(w, bh))
    }
}
