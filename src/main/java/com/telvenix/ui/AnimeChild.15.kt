package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.TasksState

/* ── profile scene. manga hero, points panels, small wins, menu rows ────── */
@Composable
fun AnimeProfile(
    kid: Kid,
    s: TasksState,
    left: String,
    frac: Float,
    used: String,
    onAvatar: () -> Unit,
    onTheme: () -> Unit,
    onParent: () -> Unit,
) {
    // rememberSaveable keeps the expanded history across recreation, such as rotation.
    var all by rememberSaveable { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        ChildTop(onParent)
        AnHero(
            src = anKidScene(kid, AnScene.PROFILE),
            title = tr("Твой профиль", "Your profile", "Tu perfil"),
            heading = kid.name.ifEmpty { tr("Это ты", "You", "Tú") },
            sub = tr("Любопытство — уже хороший старт.", "Curiosity is a great start.", "La curiosidad ya es un buen comienzo."),
            badge = { AnIcon("star", 46) },
            trailing = { AnPoints(s.balance) },
        )
        AnPanel(AnTone.LAVENDER, Modifier.padding(start = np(55), top = np(40), end = np(55)).fillMaxWidth()) {
            DailyHeader(s, left, frac)
            BalanceLine(s, used)
        }
        Section(tr("Маленькие достижения", "Small wins", "Pequeños logros"))
        // IntrinsicSize.Max together with fillMaxSize on both tiles makes them equal height,
        // matching whichever label wraps to more lines.
        Row(Modifier.padding(horizontal = np(55)).height(IntrinsicSize.Max),
            horizontalArrangement = Arrangement.spacedBy(np(28)), verticalAlignment = Alignment.Top) {
            AnStatTile("${s.earned}", tr("баллов получено", "points earned", "puntos ganados"), art = R.drawable.an_sg_1e92b054, tone = AnTone.LAVENDER, modifier = Modifier.weight(1f).fillMaxSize())
            AnStatTile("${s.spent}", tr("баллов потрачено", "points spent", "puntos gastados"), art = R.drawable.an_sg_7509700e, tone = AnTone.PEACH, modifier = Modifier.weight(1f).fillMaxSize())
        }
        // points history; past three entries the longer log (up to 20) hides behind "All"
        if (s.ledger.isNotEmpty()) {
            // take() returns the whole list when it is shorter, so 2 entries show 2 in either
            // mode.
            val recent = s.ledger.take(if (all) 20 else 3)
            Section(tr("История баллов", "Points history", "Historial de puntos"),
                action = if (s.ledger.size > 3) (if (all) tr("Свернуть", "Less", "Menos") else tr("Все", "All", "Todo")) else null,
                onAction = { all = !all })
            for (e in recent) {
                val plus = e.delta > 0
                Row(
                    Modifier.padding(horizontal = np(55), vertical = np(8)).fillMaxWidth().heightIn(min = np(150))
                        .anFrame(if (plus) "menu-row-mint-frame" else "menu-row-peach-frame")
                        .padding(horizontal = np(34), vertical = np(16)),
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
                ) {
                    AnIcon(if (plus) "plus" else "shop", 46)
                    AnText(e.reason, 30, An.ink, Modifier.weight(1f).padding(start = np(24)), maxLines = 2)
                    // A zero delta counts as "not plus": it gets the peach frame, shop icon and a
                    // "−0" label. Negative deltas are negated so the sign is drawn once.
                    AnHand((if (plus) "+" else "−") + (if (plus) e.delta else -e.delta), 56, An.ink, Modifier.padding(horizontal = np(16)), shadow = false)
                    AnText(whenText(e.at), 24, An.inkMuted, Modifier.width(np(150)), maxLines = 2)
                }
            }
        }
        Section(tr("Настроить под себя", "Make it yours", "A tu manera"))
        AnMenuRow(tr("Аватары", "Avatars", "Avatares"), tr("Найди своего персонажа", "Find your character", "Encuentra tu personaje"), tone = AnTone.PAPER,
            onClick = onAvatar,
            lead = { CartoonAvatar(kid.avatar.ifEmpty { null }, size = np(100), kid = kid.picture) })
        AnMenuRow(tr("Оформление", "Appearance", "Apariencia"), tr("Городской бит", "City beat", "Ritmo urbano"), tone = AnTone.LAVENDER, onClick = onTheme, lead = { AnImage("manga/an_page-spread_e6b44275.png", size = np(100), alt = null) })
        AnMenuRow(tr("Режим родителя", "Parent mode", "Modo padres"), tr("Для мамы или папы, по PIN", "For a parent, with a PIN", "Para tus padres, con PIN"), tone = AnTone.MINT, onClick = onParent, lead = { AnImage("manga/an_speedblur_fab9ba33.png", size = np(100), alt = null) })
        Spacer(Modifier.height(np(50)))
    }
}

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
