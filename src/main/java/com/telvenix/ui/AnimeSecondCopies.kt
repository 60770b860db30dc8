package com.telvenix.ui

// Вторые копии частей AnimeChild.N.kt / AnimeParent.N.kt, вне сборки (build-excludes.txt).
// Собранные копии:
//   LwRunStatus (private, .3)        -> LwRunStatus.kt
//   Preview-функции ChildScreen* (.3) -> нет: чужой код (LittleWorkshopTheme, ChildScreen), без превью
//   animeHomePanel (.6)              -> панель времени прямо в AnimeHome (AnimeChild.kt)
//   AnHomeSchedule, AnLeaderRow (.8) -> нет: чужие типы (AnCard, AnRunView, AnLeaderboardEntry), не вызываются
//   AnBoardCard (.9)                 -> anBoardCardContent (AnimeChild.kt, из .10)
//   Section, AnPoints, AnMenuRow (.15) -> Section (.3), AnPoints (AnimeChild.kt), AnMenuRow (.18)
//   DailyHeader, BalanceLine (.15)   -> AnimeProfileUsage (AnimeChild.kt, из .16)
//   AnStatTile (.15, .17), AnGroupedTile (.17) -> AnStatTile (AnimeChild.kt, из .16)
//   kidsCount (.3 parent, tongue)    -> kidsCount (AnimeParent.kt, из .4, Lang.current)
//   launchAcceptAll (.4 parent)      -> refreshFamily (FamilyRefresh.kt); repo.acceptAllVouchers() нет

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import com.telvenix.R
import com.telvenix.logic.tr
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telvenix.remote.TaskRun
import com.telvenix.remote.TasksState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.unit.sp
import com.telvenix.remote.TaskDef
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.*
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyEvent
import com.telvenix.remote.FamilyRepository
import com.telvenix.remote.ServerFamily
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.MutableState
import androidx.compose.ui.draw.rotate
import com.telvenix.logic.Lang
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ── from AnimeChild.3.kt
private enum class LwRunStatus { DONE, WAITING, OPEN, FAILED }
@Preview(showBackground = true, showSystemUi = true, widthDp = 360, heightDp = 640, locale = "ru")
@Composable
fun ChildScreenRu_0() = LittleWorkshopTheme(showBackground = false) { ChildScreen() }

@Preview(showBackground = true, showSystemUi = true, widthDp = 360, heightDp = 640, locale = "es")
@Composable
fun ChildScreenEs_1() = LittleWorkshopTheme(showBackground = false) { ChildScreen() }

/**
 * Landscape check, wider than tall, under the ru locale.
 */
@Preview(showBackground = true, showSystemUi = true, widthDp = 961, heightDp = 411, locale = "ru")
@Composable
fun ChildScreenLand() = LittleWorkshopTheme(showBackground = false) { ChildScreen() }

// ── from AnimeChild.6.kt
// Panel content of the anime home screen: text column on the left, timer ring on the right.
@Composable
private fun BoxScope.animeHomePanel(frac: Float, left: String, leftSub: String?) {
        Column(modifier = Modifier.align(Alignment.CenterStart)
            .padding(start = getNp(48)).width(getNp(560)),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Variants go Russian, English, Spanish, the same order as the ring label.
            AnText(text = tr("Время для себя", "Time for you", "Tiempo para ti"),
                sizeSp = 36, color = An.inkMuted, weight = 1)
            Spacer(Modifier.height(getNp(20)))
            // The same left string also feeds the ring's countRu, so the headline and the ring
            // always show identical text.
            AnHand(text = left, sizeSp = 76, color = An.ink,
                glow = false, weight = 2)
            // The spacer sits inside the null check, so a missing subtitle leaves no empty gap
            // under the headline.
            if (leftSub != null) {
                Spacer(Modifier.height(getNp(16)))
                AnText(text = leftSub, sizeSp = 30, color = An.inkMuted, weight = 2)
            }
        }
        // Кольцо таймера в правой половине
        AnTimerRing(frac = frac, countRu = left, labelRu = tr("осталось", "left", "queda"),
            sizeDp = 285, modifier = Modifier.align(Alignment.CenterEnd).padding(end = getNp(46)),
            strokeDp = 50)
}

// ── from AnimeChild.8.kt
@Composable
fun AnHomeSchedule(title: String, items: List<AnRunView>, modifier: Modifier = Modifier) {
    AnCard(modifier.fillMaxWidth(), tone = AnTone.PAPER, padding = 30) {
        AnHand(title)
        // An empty list shows a placeholder line instead of rows.
        if (items.isEmpty()) AnHandSmall("Tasks will appear here once the Guide adds them.")
        else items.forEach { v ->
            Row(Modifier.fillMaxWidth().padding(vertical = 4.np), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                Row(Modifier.weight(1f), Arrangement.spacedBy(14.np), Alignment.CenterVertically) {
                    Box(Modifier.rotate(-6, "ai-today-card")) {
                        Box(Modifier.size(54.dp).anFrame(anTaskArt(v.title), padding = 16))
                    }
                    Column {
                        AnHand(v.title, 40)
                        val sub = v.scheduleSub
                        if (sub != null) AnHandSmall(sub)
                    }
                }
                AnPointBadge(v.points, small = true)
            }
        }
    }
}

@Composable
fun AnLeaderRow(
    e: AnLeaderboardEntry, modifier: Modifier = Modifier,
    showRank: Boolean = false, delta: Int? = null,
) {
    // The rank badge and the larger padding (22 instead of 18) apply only to the current user's
    // row, and only when showRank is set.
    val ranked = e.isMe && showRank
    AnCard(
        modifier.fillMaxWidth(),
        tone = if (e.isMe) AnTone.LEMON else AnTone.PAPER,
        padding = if (ranked) 22 else 18,
    ) {
        Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(16.np), Alignment.CenterVertically) {
            if (ranked) {
                val r = e.rank
                // A row with no rank gets no badge even when it is ranked, and the avatar moves to
                // the front.
                if (r != null) {
                    Box(Modifier.rotate(-8, "leaderboard-rank-badge")) {
                        AnRankBadge(r, e.medal, size = 64)
                    }
                }
            }
            AnAvatar(e.name, 64, e.face, e.paletteIndex, ring = e.ring)
            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AnHand(e.name, 36)
                    Spacer(Modifier.width(10.dp))
                    e.ring?.let { AnHandSmall(it, strong = true) }
                }
                AnHandSmall(e.completedLabel)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Nothing shows for a null or zero delta. A negative delta shows its magnitude
                // under a down arrow, so -3 reads "▼3".
                if (delta != null && delta != 0) AnHandSmall(if (delta > 0) "▲$delta" else "▼${-delta}")
                AnPointBadge(e.score, small = true)
            }
        }
    }
}

// ── from AnimeChild.9.kt
// ── the board — one wide card per posted work.
@Composable
private fun AnBoardCard(
    t: TaskDef,
    s: TasksState,
    gender: String,
    canTake: Boolean,
    onTake: (TaskDef) -> Unit,
    onBid: (TaskDef) -> Unit,
) {
    // myPts is null when no offer is pending. It picks the button, the pill style, the pill's
    // spoken label and the title underline.
    val bid = s.pendingBid(t.id)
    val myPts = bid?.points

    AnPanel(AnTone.MINT, Modifier.padding(horizontal = 55.np, vertical = 18.np).fillMaxWidth()) {
        val art = anTaskArt(t.title)
        // ── action button ──────────────────────────────────────────────────
        Box(
            Modifier.fillMaxWidth().padding(vertical = 18.np).defaultMinSize(minHeight = 15.np),
            contentAlignment = Alignment.Center,
        ) {
            when {
                // && binds tighter than ||, so a task with choices always gets "Take & submit",
                // even when canTake is false; a priced task also needs canTake.
                canTake && t.tookPrice || t.choices.isNotEmpty() -> {
                    AnButton(tr("Взять и сдать", "Take & submit", "Tomar y entregar"), AnTone.PAPER) { onTake(t) }
                }
                // Checked before myPts, so while the task can be taken, a pending offer does not
                // change the button.
                canTake -> {
                    val title = tr("Взять · ${t.points}", "Take · ${t.points}", "Tomar · ${t.points}")
                    AnButton(title, AnTone.PAPER) { onTake(t) }
                }
                // Reached only when the task can't be taken directly. With an offer pending, the
                // button submits at the offered points; otherwise it opens a bid.
                myPts != null -> {
                    AnButton(
                        tr("Сдать · $myPts", "Submit · $myPts", "Entregar · $myPts"),
                        AnTone.MINT,
                    ) { onTake(t) }
                }
                else -> {
                    AnButton(
                        tr("Предложить баллы", "Offer points", "Ofrecer puntos"),
                        AnTone.PEACH,
                    ) { onBid(t) }
                }
            }
        }
        Column(Modifier.padding(25.np, 0.np, 25.np, 35.np)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(20.np)) {
                Column(Modifier.weight(1f)) {
                    AnartI(art, size = 95, flat = true)
                }
                Box(
                    Modifier.weight(1f).let { m ->
                        if (myPts != null) {
                            // The 1000 dp radius is clamped to half the height, giving a full
                            // pill. An outline, not the mint fill, marks the user's own offer.
                            m.border(13.np, anInk, RoundedCornerShape(1000.dp))
                                .background(anInk.copy(alpha = 0.05f), RoundedCornerShape(1000.dp))
                                .padding(horizontal = 20.np, vertical = 12.np)
                                .defaultMinSize(minWidth = 30.np)
                        } else {
                            m.aPillShadow().aPill(AnTone.MINT).padding(horizontal = 20.np, vertical = 12.np)
                        }
                    }.semantics { contentDescription = if (myPts != null) "my offer: $myPts points" else "points" },
                    contentAlignment = Alignment.Center,
                ) {
                    if (myPts != null) {
                        Text(
                            tr("$myPts·по Зданию", "$myPts·as Scanned", "$myPts·según Escaneó"),
                            maxLines = 1,
                            style = TextStyle.Default.copy(fontSize = 14.sp, baselineShift = BaselineShift(0.4f)),
                        )
                    } else {
                        // A variable task has no fixed figure, so an ellipsis stands in for the
                        // points.
                        Text(
                            if (t.variable) "…" else "${t.points}",
                            style = TextStyle.Default.copy(fontSize = 14.sp, baselineShift = BaselineShift(0.4f)),
                        )
                    }
                }
            }
            Spacer(Modifier.height(21.np))
            // Underlined only when there is something to act on: an own offer or a takeable task.
            TitleActive(t.title, Modifier.fillMaxWidth(), underline = myPts != null || canTake)

            AnAiKeyFacts(
                t.id, t.prompt, children = kidOptionsForGender(gender, canTake),
            )
        }
    }
}

// ── from AnimeChild.15.kt
/* ── shared bits ───────────────────────────────────────────────────────── */

@Composable
private fun Section(title: String, action: String? = null, onAction: (() -> Unit)? = null) {
    Row(
        Modifier.padding(horizontal = np(55), vertical = np(20)).fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AnText(title, 40, An.ink, Modifier.weight(1f))
        // A label passed without onAction draws a button that does nothing when tapped.
        if (action != null) AnFrame("toolbar-button-frame", Modifier.clickable { onAction?.invoke() }, padX = np(32), padY = np(16), pressOffset = np(8)) {
            AnText(action, 28, An.ink)
        }
    }
}

/** Fat framed points counter. */
@Composable
fun AnPoints(points: Int, modifier: Modifier = Modifier) {
    AnFrame("score-button-frame", modifier, padX = np(48), padY = np(16)) {
        AnHand(
            text = tr("${points} баллов", "$points points", "$points puntos"),
            size = 56, color = An.ink,
        )
    }
}

/** Today's time left against the limit, with a progress strip. */
@Composable
private fun DailyHeader(s: TasksState, left: String, frac: Float) {
    AnText(tr("На сегодня", "Today", "Hoy"), 36, An.ink)
    Row(Modifier.padding(top = np(8)), verticalAlignment = Alignment.CenterVertically) {
        // In parent time, left and limit are not shown.
        if (s.parentTime) {
            AnText(tr("Время не учитывается", "Not counted", "No se cuenta"), 28, An.inkMuted)
        } else {
            AnText(left, 30, An.ink)
            AnText(tr(" из ${s.limit} мин", " of ${s.limit} min", " de ${s.limit} min"), 28, An.inkMuted)
        }
    }
    Box(Modifier.padding(top = np(12)).fillMaxWidth().height(np(18)).clip(RoundedCornerShape(np(9))).background(An.border)) {
        // frac sets the filled share of the strip (0.5 fills half). During parent time the fill
        // uses the track colour, so the bar reads as empty.
        Box(Modifier.fillMaxWidth(frac).height(np(18)).background(if (s.parentTime) An.border else An.teal))
    }
}

/** Tally threshold copy, gated behind parent time. */
@Composable
private fun BalanceLine(s: TasksState, used: String) {
    // Order matters: parent time wins over every other state, and the "time's up" text only shows
    // once the limit has been raised.
    val txt = when {
        s.parentTime -> tr("Сегодня время не учитывалось — вы дома.", "Today didn't count — you're on.", "Hoy no se contó — estás conmigo.")
        !s.raised -> tr("$used мин без наказания. ${s.needDone} заданий — и лимит станет 3 часа.", "$used min cap-free. ${s.needDone} tasks in a row and it's 3 h.", "$used min sin castigo. ${s.needDone} tareas seguidas y serán 3 h.")
        s.left <= 0 -> tr("Время вышло. Вернём за выполнение заданий.", "Time's up. Earn it back by doing tasks.", "Tiempo agotado. Te lo devuelves haciendo tareas.")
        else -> tr("$used мин без наказания — хороший темп. ${s.needDone} заданий до ещё 3 часов.",
            "$used min cap-free — nice pace. ${s.needDone} more tasks and you get 3 h.", "$used min sin castigo — buen ritmo. ${s.needDone} tareas más y tendrás 3 h.")
    }
    AnText(if (PrefsStore.currentLang() == "ky") txt else txt.ky(), 26, An.inkMuted, Modifier.padding(top = np(12)), maxLines = 3)
}

@Composable
private fun AnStatTile(value: String, label: String, art: Int, tone: AnTone, modifier: Modifier) {
    AnPanelBox(tone = tone, modifier = modifier, padding = np(32)) {
        Image(painter = painterResource(art), contentDescription = null,
            modifier = Modifier.size(np(130)))
        AnText(value, 66, An.ink, Modifier.padding(top = np(8)))
        AnText(label, 26, An.inkMuted, Modifier.padding(top = np(4)), maxLines = 3)
    }
}

@Composable
fun AnMenuRow(
    title: String,
    sub: String,
    tone: AnTone,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    lead: (@Composable () -> Unit)? = null,
) {
    // Only MINT gets the mint frame. Every other tone, including PAPER and LAVENDER, falls back to
    // the peach frame.
    AnFrame(
        bg = if (tone == AnTone.MINT) "menu-row-mint-frame" else "menu-row-peach-frame",
        modifier = modifier.padding(horizontal = np(55), vertical = np(10)).fillMaxWidth().heightIn(min = np(150)).clickable(onClick = onClick),
        padX = np(30), padY = np(22),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // With no lead, the text column starts at the frame's inner edge.
            lead?.invoke()
            Column(Modifier.weight(1f).padding(horizontal = np(24))) {
                AnHand(title, 46, An.ink)
                AnText(sub, 26, An.inkMuted, Modifier.padding(top = np(4)), maxLines = 3)
            }
            AnIcon("chevron", 42)
        }
    }
}

// ── from AnimeChild.17.kt
// 数值卡片：手写数值与插图并排，下方为标签
@Composable
internal fun RowScope.AnStatTile(label: String, value: String, art: Int) {
    // Weight 1 splits the row's width equally among sibling tiles.
    AnPanel(Modifier.weight(1f), AnTileAccent.Mint) {
        Column(Modifier.padding(np(36)), Arrangement.Top, Alignment.Start) {
            Row(Modifier, Arrangement.Start, Alignment.Top) {
                // Weight lets the value take whatever width the fixed 150 image leaves, and
                // softWrap false keeps the number on one line instead of wrapping.
                AnHand(value, 120, An.ink, Modifier.weight(1f), softWrap = false)
                Image(painterResource(art), null, Modifier.size(np(150)))
            }
            AnText(label, 30, An.inkMuted, Modifier.padding(top = np(14)), maxLines = 2)
        }
    }
}

// 带标题的分组卡片，内容在剩余空间中居中
@Composable
internal fun ColumnScope.AnGroupedTile(
    title: String,
    accent: AnTileAccent,
    modifier: Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    AnTileSurface(modifier, accent) {
        Column(
            modifier = Modifier.padding(horizontal = np(38), vertical = np(34)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            AnText(
                text = title,
                size = 28,
                color = An.inkMuted,
                weight = FontWeight.SemiBold,
                maxLines = 1,
            )
            // Weight gives this column only the height left under the title, so the content
            // centres in that remainder rather than in the whole tile.
            Column(
                modifier = Modifier.weight(1f).padding(top = np(18)).fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                content()
            }
        }
    }
}

// ── from AnimeParent.3.kt
/**
 * Russian plural form by last digits: 1, 21 and 101 take "ребёнок"; 2–4 and 22 take "ребёнка";
 * 11–14, 5 and 0 take "детей". English and Spanish only tell 1 from the rest.
 */
private fun kidsCount(n: Int): String = when {
    tongue === Tongue.EN -> "$n ${if (n == 1) "child" else "children"}"
    tongue === Tongue.ES -> "$n ${if (n == 1) "hijo" else "hijos"}"
    else -> "$n " + when {
        n % 10 == 1 && n % 100 != 11 -> "ребёнок"
        n % 10 in 2..4 && n % 100 !in 12..14 -> "ребёнка"
        else -> "детей"
    }
}

// ── from AnimeParent.4.kt
private fun launchAcceptAll(scope: CoroutineScope, repo: FamilyRepository) {
    // Returns at once; the work runs in the given scope and stops if that scope is cancelled.
    scope.launch { repo.acceptAllVouchers() }
}


