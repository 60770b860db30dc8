package com.telvenix.ui

import androidx.compose.foundation.Image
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import com.telvenix.R
import com.telvenix.logic.formatDuration
import com.telvenix.logic.tr
import com.telvenix.remote.ChildState

/** Статистика Anime Night. */
@Composable
fun AnimeStats(
    child: ChildState,
    labels: Map<String, String>,
    premium: Boolean,
    onPremium: () -> Unit,
) {
    // Выбранный день недели; по умолчанию — последний.
    val childId = child.id
    // Keyed by child id, so switching to another child resets the selection to the last day of the
    // week. Within one child it survives recomposition.
    val sel = remember(childId) { mutableIntStateOf(child.week.lastIndex) }
    val day = statsDay(child, sel.value)

    // Hero-баннер статистики.
    Box(
        Modifier
            .fillMaxWidth()
            .height(520.np)
            .clip(RoundedCornerShape(20.np)),
        contentAlignment = Alignment.TopStart,
    ) {
        // Crop anchored to the top-right keeps that corner of the scene in view at any aspect
        // ratio.
        Image(
            painter = painterResource(anChildScene(child, AnScene.STATISTICS)),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            alignment = Alignment.TopEnd,
            contentScale = ContentScale.Crop,
        )
        // The title stack is pinned to the bottom-left, over the image.
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(30.np),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            AnLabel(tr("Статистика", "Statistics", "Estadísticas"), AnTone.MINT, ht = 28)
            Spacer(Modifier.height(14.np))
            AnRibbon(
                body = tr(
                    "Понимать. Не сравнивать.", "Understand. Don't compare.",
                    "Entender. No comparar.",
                ),
                ht = 60,
                maxLines = 2,
            )
        }
    }

    // Имя + выбранный день.
    Row(verticalAlignment = Alignment.CenterVertically) {
        AnText(
            child.name, 36, An.text, Modifier.weight(1f),
            weight = FontWeight.Bold, maxLines = 1,
        )
        AnChip(day.title, AnTone.PAPER, icon = "calendar")
    }

    AnPanel(AnTone.PAPER, modifier = Modifier.fillMaxWidth()) {
        // The panel receives the selection state holder itself, not just its current value.
        StatsDayPanel(child, day, sel)
    }
    // An empty click handler is passed, so these rows do nothing on tap here.
    AvgRows(child, premium) {}

    // Заголовок списка приложений.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The "where time goes" heading appears only while the last day of the week is selected;
        // other days get a plain "Apps" title.
        AnRibbon(
            if (sel.value == child.week.lastIndex)
                tr("Куда уходит время", "Where time goes", "A dónde va el tiempo")
            else tr("Приложения", "Apps", "Apps"),
            ht = 58,
        )
        Image(
            painterResource(R.drawable.an_ui_sparkle_single), null,
            Modifier
                .padding(start = 18.np)
                .size(50.np),
        )
    }
    // With no apps, only this text shows; the loop below then draws no rows.
    if (day.apps.isEmpty()) {
        AnText(
            day.emptyText, 30, An.ink,
            Modifier.fillMaxWidth().anFrame("panel-paper-frame", intArrayOf(30, 30, 30, 30)).padding(36.np),
            maxLines = 3,
        )
    }
    // Полосы прогресса считаются от самого долгого приложения.
    val maxMs = day.apps.maxOfOrNull { it.second }?.toFloat() ?: 1f
    day.apps.forEachIndexed { i, (pkg, ms) ->
        val tone = listOf(AnTone.PAPER, AnTone.LAVENDER, AnTone.MINT)[i % 3]
        Column(
            Modifier
                .fillMaxWidth()
                .anFrame("menu-row-${tone.key}-frame")
                .anDots(0.10f, 10.np)
                .padding(horizontal = 40.np, vertical = 26.np),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Falls back to the raw package name when no label is known.
                AnHand(
                    labels[pkg] ?: pkg, 46, An.ink,
                    Modifier.weight(1f),
                    softWrap = false,
                )
                AnText(formatDuration(ms), 30, An.inkMuted, maxLines = 1)
            }
            // Each bar is relative to the longest app of the day. With 60 min and 30 min, the bars
            // are 1.0 and 0.5.
            AnProgress(
                ms / maxMs, tone,
                Modifier.padding(top = 12.np),
            )
        }
    }

    // Школьные приложения и общее время в школе.
    val school = day.school
    if (school != null) {
        AnimeSection(schoolTitle(school)) {
            Row(verticalAlignment = Alignment.Top) {
                AnText(
                    tr("Всего", "Total", "Total"), 32, An.text,
                    Modifier.weight(1f), maxLines = 1,
                )
                AnHand(formatDuration(school.totalMs), 46, An.text, softWrap = false)
            }
            // The school total stays visible even when no school apps are listed.
            if (school.apps.isEmpty()) {
                AnText(schoolEmptyText(), 28, An.muted, maxLines = 2)
            }
            school.apps.forEach { (pkg, ms) ->
                Row(verticalAlignment = Alignment.Top) {
                    AnText(
                        labels[pkg] ?: pkg, 30, An.text,
                        Modifier.weight(1f), maxLines = 1,
                    )
                    AnText(formatDuration(ms), 30, An.muted, maxLines = 1)
                }
            }
        }
    }

    AnText(
        tr(
            "Важен баланс, а не рекорды. Обсудите неделю вместе.",
            "Balance matters, not records. Talk the week over together.",
            "Importa el equilibrio, no los récords. Hablad de la semana juntos.",
        ),
        30, An.ink,
        Modifier.fillMaxWidth().anFrame("label-lavender", intArrayOf(36, 24, 36, 24)).padding(36.np),
        maxLines = 3,
    )

    // Only non-premium users see the lock.
    if (!premium) PremiumLock(
        tr("Среднее за месяц и сравнение", "Monthly average and comparison",
            "Media mensual y comparación"),
        onPremium,
    )
}
