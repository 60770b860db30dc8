/*
 * Composes the parent's screens: the family overview with its loading, offline and empty states,
 * one child's remote-control page, the event timeline, a device card, the pairing-code row and the
 * weekly statistics. Each screen takes ready data (ChildState, RemoteControlSettings, FamilyEvent,
 * FamilyRepository) as parameters and mostly reports taps back through callbacks, so navigation
 * stays with the caller. Photos come from repo.avatar bytes, decoded inside remember blocks keyed
 * on the child's id and avatar revision fields, with a drawn portrait as the fallback. The family
 * screen keeps one piece of local state, the destination waiting for a child to be picked. The
 * statistics screen shares the selected weekday index between its two AnimeStats overloads.
 */
package com.telvenix.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyRepository
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import com.telvenix.logic.tr
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.style.TextAlign
import com.telvenix.R
import com.telvenix.remote.FamilyEvent
import com.telvenix.remote.ServerFamily
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.MutableState
import com.telvenix.logic.Lang
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.telvenix.logic.Rules
import com.telvenix.logic.Status
import com.telvenix.remote.RemoteControlSettings
import com.telvenix.data.DayPlan
import com.telvenix.logic.formatDuration
import com.telvenix.logic.formatUsed
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import androidx.compose.ui.text.font.FontWeight
import com.telvenix.remote.ChildDevice
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.MutableIntState
import androidx.compose.foundation.layout.fillMaxHeight
import java.time.format.TextStyle

private const val OVERLAP = 0.22f
/**
 * Horizontal inset, passed through `.np`, used by most rows, sections and buttons on these screens
 * so their edges line up.
 */
private const val SIDE = 55

/**
 * Section heading with the shared side inset and a larger gap above (56) than below (26); the
 * action text and its handler are optional and both default to null.
 */
@Composable
private fun PSection(title: String, action: String? = null, onAction: (() -> Unit)? = null) {
    AnSectionHead(title, action, onAction, Modifier.padding(SIDE.np, 56.np, SIDE.np, 26.np))
}

/**
 * Shows the child's uploaded photo cropped into a rounded square of the given size. It falls back
 * to a drawn portrait when there is no usable photo.
 */
@Composable
fun KidFace(repo: FamilyRepository, child: ChildState, size: Int) {
    // Reload the uploaded photo whenever the child or its avatar revision changes.
    val photo = remember(child.id, child.avatarVersion, child.avatarRev) {
        // decodeByteArray returns null for bytes it cannot decode, so a missing photo and an
        // unreadable one both end in the portrait branch.
        repo.avatar(child.id)?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() }
    }
    Box(Modifier.size(size.np), contentAlignment = Alignment.Center) {
        if (photo != null) {
            // The inner padding is 10% of the size on each side: size 140 leaves a 112-wide photo
            // inside the 140 box.
            Image(
                bitmap = photo,
                contentDescription = child.name,
                modifier = Modifier
                    .fillMaxSize()
                    .padding((size * 0.1f).np)
                    .clip(RoundedCornerShape(10.np)),
                contentScale = ContentScale.Crop,
            )
        } else {
            // The portrait is chosen by ncCharacter from the child's avatar, gender and character
            // fields plus ncSlot of the id.
            val ch = ncCharacter(child.avatar, child.gender, child.character, ncSlot(child.id))
            AnPortrait(anPortraitRes(ch), size)
        }
    }
}

/**
 * Total horizontal span that the overlapping portraits in AnFamilyPeople are fitted into.
 */
private const val ZONE = 440f

/**
 * Draws up to three children as overlapping cards anchored to the bottom-right corner of the
 * enclosing Box, with the first child furthest left.
 */
@Composable
private fun BoxScope.AnFamilyPeople(repo: FamilyRepository, children: List<ChildState>, height: Int) {
    // Only the first three children get a card; with none, nothing is drawn, including the "+N"
    // chip.
    val kids = children.take(3)
    if (kids.isEmpty()) return

    // Each following card is shifted by 78% of a card width, so n cards cover card × (1 + (n − 1)
    // × 0.78).
    val step = 0.78f
    // The card is the smaller of two limits: what fits in ZONE, and two thirds of 80% of the
    // height. Three kids at height 470: 440 / 2.56 ≈ 171.9 versus ≈ 250.7, so 171.9. One kid: 440
    // versus ≈ 250.7, so the height wins.
    val card = minOf(ZONE / (1 + (kids.size - 1) * step), height * 0.8f * 2f / 3f)
    // Portrait frames are 1.5 times as tall as they are wide: a 171.9 card gives a frame about
    // 257.8 tall.
    val frameH = 3f * card / 2f

    // The end inset grows with the distance from the last child. For three kids at card 171.9 the
    // insets are about 308, 174 and 40. Later children are composed later, so they draw on top of
    // the earlier ones.
    kids.forEachIndexed { index, c ->
        val inset = (40 + card * step * (kids.size - 1 - index)).toInt().np
        // Same remember keys as KidFace, so a new avatar revision triggers a new decode.
        val avatar = remember(c.id, c.avatarVersion, c.avatarRev) {
            repo.avatar(c.id)?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() }
        }
        if (avatar != null) {
            // Photo branch: a paper-colored card 80% of the card wide and 96% tall, raised by 30%
            // of the frame height and tilted −4° or +3° by index parity. Rotate comes before
            // background so the paper tilts with the photo, and the 14 inner padding after the
            // background leaves a paper border around it.
            Box(
                Modifier.align(Alignment.BottomEnd)
                    .padding(end = inset, bottom = (0.3f * frameH).toInt().np)
                    .size((card * 0.8f).toInt().np, (0.96f * card).toInt().np)
                    .rotate(if (index % 2 == 0) -4f else 3f)
                    .background(An.paper, RoundedCornerShape(16.np))
                    .padding(14.np),
            ) {
                Image(avatar, c.name, Modifier.fillMaxSize().clip(RoundedCornerShape(10.np)), contentScale = ContentScale.Crop)
            }
        } else {
            val slot = ncSlot(c.id)
            val person = ncCharacter(c.avatar, c.gender, c.character, slot)
            // Portrait branch: the artwork is fitted into card × frameH and aligned to the bottom
            // so it stands on the same baseline as the others.
            Image(
                painterResource(anPortraitRes(person)), c.name,
                Modifier.align(Alignment.BottomEnd).padding(end = inset).size(card.toInt().np, frameH.toInt().np),
                contentScale = ContentScale.Fit, alignment = Alignment.BottomCenter,
            )
        }
    }
    // Counts the children without a card: five children show "+2".
    if (children.size > kids.size)
        AnChip("+${children.size - kids.size}", AnTone.PAPER, modifier = Modifier.align(Alignment.BottomEnd).padding(end = 480.np - 120.np, bottom = (0.9f * frameH).toInt().np))
}

/**
 * Builds the one-line device label for a child plus an online flag. It uses only the most recently
 * seen device; with no devices it returns the not-connected text and false.
 */
fun deviceText(child: ChildState): Pair<String, Boolean> {
    val dev = child.devices.maxByOrNull { it.lastSeen }
        ?: return tr("Телефон не подключён", "Phone not connected", "Teléfono no conectado") to false
    // Online means seen less than 300,000 ms (5 minutes) ago; exactly 5 minutes counts as offline.
    val online = System.currentTimeMillis() - dev.lastSeen < 5 * 60_000L
    // Battery is reported per child, not per device. It is kept only when it is in 0..100 and the
    // report is under 7,200,000 ms (2 hours) old; otherwise it becomes null and is left out.
    val battery = child.battery.takeIf {
        it in 0..100 && System.currentTimeMillis() - child.reportAt < 2 * 60 * 60_000L
    }
    // The battery is shown only together with online; an offline device shows the result of ago
    // for its last-seen time instead.
    val status = when {
        online && battery != null -> tr("в сети · $battery%", "online · $battery%", "en línea · $battery%")
        online -> tr("в сети", "online", "en línea")
        else -> ago(dev.lastSeen)
    }
    // Result looks like "<model> · online · 80%" paired with true.
    return "${dev.model} · $status" to online
}

/**
 * Main family screen. Exactly one of four states is drawn: children present; not yet loaded with
 * no problem (loading); a problem with no children (offline); or loaded and empty (invite prompt).
 * Branch order matters: children present wins over a problem, so cached children stay visible on
 * error.
 */
@Composable
fun AnimeFamilyBody(
    repo: FamilyRepository, children: List<ChildState>, loaded: Boolean, problem: String?,
    alarms: List<FamilyEvent>, premium: Boolean,
    onOpen: (String) -> Unit, onAdd: () -> Unit, onEvents: () -> Unit,
    onSettings: () -> Unit, onChild: (String, String) -> Unit,
) {
    // Scope tied to this composition, used by the offline retry to launch refreshFamily(repo);
    // leaving the screen cancels it.
    val scope = rememberCoroutineScope()
    // Destination waiting for a child to be chosen ("devices", "tasks" or "stats"); non-null shows
    // AnimeChildPicker, null hides it.
    var pick by remember { mutableStateOf<String?>(null) }
    // With exactly one child the picker is skipped and that child opens at once; otherwise the
    // destination is stored and the picker appears.
    val toChild: (String) -> Unit = { what ->
        if (children.size == 1) onChild(children.first().id, what) else pick = what
    }
    // The outer Column is fixed and the inner one scrolls with weight(1f), so the bottom
    // navigation stays pinned below the scrolling content.
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

        // The bell's highlight flag is true whenever there is at least one alarm.
        AnTopBar("bell", alarms.isNotEmpty(), onEvents)

        if (children.isNotEmpty()) {
            // Demo repositories get a "Demo · " prefix before the child count.
            AnFamilyTitle(
                if (repo.isDemo) tr("Демо · ", "Demo · ", "Demo · ") + kidsCount(children.size)
                else kidsCount(children.size),
                onAdd,
            )

            AnFamilyWall(repo, children, onOpen)

            // With children on screen, a problem only adds a warning note; the cached data stays
            // shown.
            if (problem != null) AnNote(
                tr("$problem — показываю последнее, что знаю", "$problem — showing the latest data I have", "$problem — muestro los últimos datos que tengo"),
                AnTone.PEACH, "warning",
                Modifier.padding(top = 30.np),
            )

            // First child, in list order, with any pending tasks; only that child is named in the
            // notice.
            val waiting = children.firstOrNull { tasksPending(repo, it) > 0 }

            // At most one notice is shown, and alarms take priority over pending tasks. With three
            // alarms the text is the first alarm plus " · 2 more".
            if (alarms.isNotEmpty()) {
                val first = alarms.first()
                val more = if (alarms.size > 1) tr(
                    " · ещё ${alarms.size - 1}", " · ${alarms.size - 1} more", " · ${alarms.size - 1} más") else ""
                AnFamilyNotice("${first.text}$more") { openFirstAlarm(onOpen, alarms) }
            } else if (waiting != null) {
                AnFamilyNotice(
                    tr("${waiting.name}: ждут вашего решения — ${tasksPending(repo, waiting)}",
                        "${waiting.name}: waiting for you — ${tasksPending(repo, waiting)}",
                        "${waiting.name}: esperan tu decisión — ${tasksPending(repo, waiting)}")) {
                    openWaitingTasks(onChild, waiting)
                }
            }

            // Devices goes through toChild, so several children open the picker first; Invite
            // shows a crown instead of a plus for non-premium users, but both call onAdd.
            Row(Modifier.padding(start = 50.np, top = 34.np, end = 50.np, bottom = 40.np),
                horizontalArrangement = Arrangement.spacedBy(30.np), verticalAlignment = Alignment.Top) {
                AnFamilyButton(tr("Устройства", "Devices", "Dispositivos"), "phone", Modifier.weight(1f)) { toChild("devices") }
                AnFamilyButton(tr("Пригласить", "Invite", "Invitar"), if (premium) "plus" else "crown", Modifier.weight(1f), onAdd)
            }
        } else if (!loaded && problem == null) {
            // Reached only when there are no children, nothing has loaded yet and there is no
            // problem.
            AnLoading()
        } else if (problem != null) {
            // Семью скачать НЕ удалось — это ошибка, не «данных нет».
            AnOffline(problem) { scope.launch { refreshFamily(repo) } }
        } else {
        // Empty-family state: reached when loading finished without children and without a
        // problem.
        AnHero(
            R.drawable.an_ill_city_empty_nokids,
            tr("Наша семья", "Our family", "Nuestra familia"),
            tr("Семья начинается со знакомства", "A family starts with hello", "La familia empieza conociéndose"),
            tr("Пригласите ребёнка и найдите удобный ритм вместе.",
                "Invite your child and find a rhythm together.",
                "Invita a tu hijo y encontrad juntos vuestro ritmo."),
            imageHeight = 800,
        )

        // The positional arguments after the modifier are 3, TextAlign.Center and false, in
        // AnHand's own parameter order.
        AnHand(
            tr("Здесь скоро будет немного больше жизни",
                "Soon there'll be a bit more life here",
                "Pronto habrá un poco más de vida aquí"),
            size = 58, color = An.text,
            modifier = Modifier.padding(horizontal = SIDE.np, vertical = 30.np).fillMaxWidth(),
            3, TextAlign.Center, false,
        )
        AnText(
            tr("Добавьте ребёнка — появится код, который нужно ввести на его телефоне.",
                "Add a child — you'll get a code to enter on their phone.",
                "Añade un hijo: aparecerá un código para introducir en su teléfono."),
            size = 32, color = An.muted,
            modifier = Modifier.padding(horizontal = SIDE.np).fillMaxWidth(),
            maxLines = 3, align = TextAlign.Center,
        )

        // Подсказка нужна только ещё не вошедшему в аккаунт.
        if (repo is ServerFamily && repo.accounts.collectAsState().value.isEmpty()) {
            // Shown only for a ServerFamily whose accounts flow currently holds an empty list;
            // collectAsState makes the note appear or vanish as that flow changes.
            AnNote(
                tr("Уже пользовались приложением на другом телефоне? Войдите — семья вернётся.",
                    "Used the app on another phone? Sign in and your family comes back.",
                    "¿Ya usaste la app en otro teléfono? Inicia sesión y tu familia volverá."),
                AnTone.LAVENDER, "profile",
                Modifier.padding(top = 30.np),
            )
            // AccountSection takes the repository directly, so signing in happens inside it rather
            // than through a callback.
            Box(Modifier.padding(horizontal = SIDE.np), contentAlignment = Alignment.TopStart) { AccountSection(repo) }
        }

        if (loaded) {
            PSection(tr("Под рукой", "Close at hand", "A mano"))
            AnButton(
                tr("Добавить ребёнка", "Add a child", "Añadir hijo"), AnTone.MINT,
                Modifier.padding(horizontal = SIDE.np).fillMaxWidth(), icon = "plus", onClick = onAdd,
            )
        }
        // Notifications and settings stay reachable in the empty state, where there is no bottom
        // navigation.
        Row(Modifier.padding(start = SIDE.np, top = 30.np, end = SIDE.np),
            horizontalArrangement = Arrangement.spacedBy(32.np), verticalAlignment = Alignment.Top) {
            AnButton(tr("Уведомления", "Notifications", "Avisos"), AnTone.PAPER,
                Modifier.weight(1f), icon = "bell", onClick = onEvents)
            AnButton(tr("Настройки", "Settings", "Ajustes"), AnTone.PAPER,
                Modifier.weight(1f), icon = "settings", onClick = onSettings)
        }
        Spacer(Modifier.height(60.np))
        }
        }
        // The navigation bar appears only when there are children, with tab 0 marked as current.
        if (children.isNotEmpty()) AnimeParentNav(0) { handleNavTab(toChild, onSettings, it) }
    }
    // The picker title follows the waiting destination; any value other than "tasks" or "stats"
    // gets the devices title. Dismissing only clears the state.
    pick?.let { what ->
        AnimeChildPicker(
            repo, children,
            when (what) {
                "tasks" -> tr("Чьи задания?", "Whose tasks?", "¿Tareas de quién?")
                "stats" -> tr("Чья статистика?", "Whose statistics?", "¿Estadísticas de quién?")
                else -> tr("Чьи устройства?", "Whose devices?", "¿Dispositivos de quién?")
            },
            { pick = null },
        ) { id ->
            onChild(id, what)
            // Cleared after onChild so the picker closes once a child is chosen.
            pick = null
        }
    }
}

private fun getPick(pick: MutableState<String?>): String? = pick.value

private fun setPick(pick: MutableState<String?>, s: String?) {
    pick.value = s
}

/**
 * Opens only the first alarm's child, even when several are waiting; first() throws on an empty
 * list, so the caller calls it only when alarms exist.
 */
private fun openFirstAlarm(onOpen: (String) -> Unit, alarms: List<FamilyEvent>) {
    onOpen(alarms.first().childId)
}

/**
 * Opens the waiting child straight on its tasks screen.
 */
private fun openWaitingTasks(onChild: (String, String) -> Unit, waiting: ChildState) {
    onChild(waiting.id, "tasks")
}

// 1 and 2 open the child's tasks and stats, 3 opens the settings.
private fun handleNavTab(toChild: (String) -> Unit, onSettings: () -> Unit, i: Int) {
    // Any other index, including 0 for the current tab, does nothing.
    when (i) {
        1 -> toChild("tasks")
        2 -> toChild("stats")
        3 -> onSettings()
    }
}

private fun openPickedChild(onChild: (String, String) -> Unit, what: String, pick: MutableState<String?>, id: String) {
    setPick(pick, null)
    onChild(id, what)
}

// Child count with the plural form of the current language.
private fun kidsCount(n: Int): String = when (Lang.current) {
    "ru" -> "$n " + when {
        // Russian singular: last digit 1 except 11, so 1, 21 and 101 match but 11 and 111 do not.
        n % 10 == 1 && n % 100 != 11 -> "ребёнок"
        // Russian few-form: last digit 2–4 except 12–14, so 2, 23 and 104 match; everything else,
        // including 0, 5–20 and 112, takes the plural.
        n % 10 in 2..4 && n % 100 !in 12..14 -> "ребёнка"
        else -> "детей"
    }
    "es" -> "$n " + if (n == 1) "hijo" else "hijos"
    else -> "$n " + if (n == 1) "child" else "children"
}

/**
 * Tappable framed row with a leading icon, up to three lines of text and a trailing chevron;
 * defaults to the peach tone with a warning icon.
 */
@Composable
fun AnAlert(
    text: String,
    tone: AnTone = AnTone.PEACH,
    icon: String = "warning",
    onClick: () -> Unit,
) {
    // At least 150np tall; the text takes up to three lines.
    val base = Modifier.padding(horizontal = SIDE.np, vertical = 12.np).fillMaxWidth().heightIn(min = 150.np)
    // The frame key is built from the tone, e.g. "label-" plus tone.key. clickable sits after the
    // outer padding and before the inner one, so the whole framed area is tappable but the side
    // margins are not.
    Row(
        base.anFrame("label-${tone.key}", intArrayOf(36, 24, 36, 24)).clickable(onClick = onClick)
            .padding(40.np, 26.np),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AnIcon(icon, size = 48)
        // weight(1f) gives the text all the width left between the two icons.
        AnText(
            text, size = 32, color = An.ink,
            modifier = Modifier.weight(1f).padding(horizontal = 24.np),
            maxLines = 3,
        )
        AnIcon("chevron", size = 44)
    }
}

/**
 * Loading skeleton: a title block, a spinning image and three grey placeholder rows.
 */
@Composable
private fun AnLoading() {
    // Angle runs 0→360 over 1100 ms and repeats; with linear easing the speed is constant and the
    // jump from 360 back to 0 is invisible.
    val turn by rememberInfiniteTransition(label = "an-load").animateFloat(
        0f, 360f, infiniteRepeatable(tween(1100, easing = LinearEasing)), label = "spin",
    )
    // Content is start-aligned, but the spinner centres itself with its own align modifier.
    Column(Modifier.fillMaxWidth().padding(horizontal = SIDE.np), horizontalAlignment = Alignment.Start) {
        AnTitleBlock(
            tr("Собираем ваш день", "Gathering your day", "Preparando tu día"),
            "Brightday",
            tr("Ещё мгновение — и всё будет рядом.", "Just a moment and everything will be here.", "Un momento y todo estará aquí."),
            Modifier.padding(top = 50.np),
        )
        Image(
            painterResource(R.drawable.an_ui_loading_spinner), contentDescription = tr("Загрузка", "Loading", "Cargando"),
            modifier = Modifier.align(Alignment.CenterHorizontally).padding(vertical = 60.np).size(130.np).rotate(turn),
        )
        // Placeholder cards while the data loads.
        repeat(3) { row ->
            Box(Modifier.fillMaxWidth().height(200.np).clip(RoundedCornerShape(30.np)).background(An.slate))
            // The middle row (index 1) gets a 400-wide bar and the other two 600, so the skeleton
            // does not look uniform.
            Box(
                Modifier.padding(vertical = 26.np).width((if (row == 1) 400 else 600).np)
                    .height(40.np).clip(RoundedCornerShape(20.np)).background(An.slate),
            )
        }
        // Footer line shown under the placeholders, centred across the full width.
        AnText(
            tr("Подключаемся к семье", "Connecting to the family", "Conectando con la familia"),
            size = 28, color = An.muted, modifier = Modifier.fillMaxWidth(), align = TextAlign.Center,
        )
    }
}

// Shown when the server can't be reached: a hero, a framed wifi icon,
// a readable version of the problem and a retry button.
@Composable
private fun AnOffline(problem: String, onRetry: () -> Unit) {
    // Uses the same empty-city illustration as the no-children state.
    AnHero(
        R.drawable.an_ill_city_empty_nokids,
        tr("Скоро снова рядом", "Back soon", "Pronto de vuelta"),
        tr("Связь ненадолго пропала",
            "The connection dropped for a moment", "La conexión se perdió un momento"),
        tr("Похоже, сервер сейчас не отвечает.",
            "Looks like the server isn't answering right now.", "Parece que el servidor no responde ahora."),
    )
    Column(
        Modifier.fillMaxWidth().padding(horizontal = SIDE.np),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Wifi icon in a 230×220 lavender button frame, centred in the column.
        Box(
            Modifier.padding(top = 50.np)
                .size(230.np, 220.np)
                .anFrame("button-lavender-normal-frame"),
            contentAlignment = Alignment.Center,
        ) {
            AnIcon("wifi", 110)
        }
        AnHand(
            tr("Дадим немного времени", "Let's give it a moment", "Démosle un momento"),
            60, An.text, Modifier.padding(top = 40.np),
            align = TextAlign.Center, shadow = false
        )
        // The generic "no connection" problem gets a friendlier hint; anything else is shown capitalized.
        val detail = if (problem.equals(
                tr("нет связи с сервером", "no connection to the server", "sin conexión con el servidor"),
                ignoreCase = true
            )
        ) {
            // The problem matches the no-connection wording for the current language, ignoring
            // case, so a generic hint replaces it.
            tr("Проверьте интернет — семья появится, как только сервер ответит.",
                "Check the internet — your family shows up as soon as the server answers.",
                "Revisa internet: tu familia aparecerá en cuanto responda el servidor.")
        } else {
            // Any other problem text is shown as is with only its first character uppercased:
            // "timeout" becomes "Timeout".
            problem.replaceFirstChar { it.uppercase() }
        }
        AnText(
            detail, 32, An.muted, Modifier.padding(top = 20.np),
            maxLines = 3, align = TextAlign.Center
        )
    }
    // Reassurance note shown below the problem text, above the retry button.
    AnNote(
        tr("Последние настройки сохраняются на телефоне ребёнка.",
            "The latest settings stay on the child's phone.",
            "Los últimos ajustes se guardan en el teléfono del hijo."),
        AnTone.LAVENDER, "shield", Modifier.padding(top = 30.np)
    )
    // onRetry is the caller's retry; the family screen passes one that launches refreshFamily.
    AnButton(
        tr("Проверить соединение", "Check the connection", "Comprobar la conexión"), AnTone.MINT,
        Modifier.padding(horizontal = SIDE.np, vertical = 20.np).fillMaxWidth(),
        onClick = onRetry
    )
}

/**
 * Maps a mode to its menu icon key and row tone; DAILY and SCHEDULE share the clock and mint.
 */
private fun modeRow(mode: Mode): Pair<String, AnTone> {
    return when (mode) {
        Mode.DAILY, Mode.SCHEDULE -> "clock" to AnTone.MINT
        Mode.LIMIT -> "calendar" to AnTone.PAPER
        Mode.APPS -> "phone" to AnTone.LAVENDER
        Mode.INTERNET -> "internet" to AnTone.PAPER
        Mode.SCHOOL -> "school" to AnTone.MINT
        Mode.PROTECT -> "shield" to AnTone.LAVENDER
        // PAUSE is mapped here although the settings list below does not include it; pause is
        // opened from its own button.
        Mode.PAUSE -> "pause" to AnTone.PAPER
    }
}

/** Маршрут экрана ребёнка с телефона родителя. */
@Composable
fun AnimeChildRemote(
    repo: FamilyRepository,
    child: ChildState,
    s: RemoteControlSettings,
    refresh: Int,
    premium: Boolean,
    onBack: () -> Unit,
    onProfile: () -> Unit,
    onTasks: () -> Unit,
    onPreview: () -> Unit,
    openMode: (Mode) -> Unit,
    onPremium: () -> Unit,
    onDevices: () -> Unit,
    onStats: () -> Unit,
    onAddTime: () -> Unit
) {
    // Paused children are never counted as restricted; Rules.timeRestricted runs only when not
    // paused.
    val restricted = !s.isPaused && Rules.timeRestricted(s)
    // Only the label is used here; the online flag is dropped.
    val (device, _) = deviceText(child)
    val todayPlan = s.todayPlan
    // Effective limit in ms includes today's bonus: 120 + 30 minutes gives 150 × 60,000 =
    // 9,000,000 ms.
    val effectiveLimitMs = (todayPlan.limitMin + s.bonusTodayMin) * 60_000L
    // Fraction of the limit used, e.g. 6,000,000 / 9,000,000 ≈ 0.67. It is not clamped, so time
    // past the limit gives a value above 1. It is 0 when the limit is off or zero, which also
    // avoids dividing by zero.
    val usedFrac = if (todayPlan.limitEnabled && effectiveLimitMs > 0) {
        (s.usedTodayMs.toFloat() / effectiveLimitMs.toFloat())
    } else 0f
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AnBackBar(
            tr("Наша семья", "Our family", "Nuestra familia"),
            onBack
        )
        // ChildPhotoMenu hands a click handler to the slot lambda, and ChildCard uses it as its
        // open action.
        ChildPhotoMenu(
            repo = repo, child = child, onProfile = onProfile
        ) { slot -> ChildCard(child, device, s, slot) }

        // Панель времени за сегодня: лимит и израсходованная доля.
        AnPanel(
            AnTone.MINT,
            Modifier.padding(start = SIDE.np, top = 40.np, end = SIDE.np).fillMaxWidth()
                .height(380.np)
        ) { DayPanel(todayPlan, usedFrac, s, effectiveLimitMs) }

        // Сводка состояния — заметкой.
        AnNote(Status.headline(s, true), if (restricted) AnTone.PEACH else AnTone.PAPER,
            icon = if (restricted) "moon" else "check",
            modifier = Modifier.padding(top = 20.np))

        // Главные операции родителя: пауза и добавление времени.
        Row(
            Modifier.padding(start = SIDE.np, top = 20.np, end = SIDE.np),
            horizontalArrangement = Arrangement.spacedBy(32.np),
            verticalAlignment = Alignment.Top
        ) {
            // Pause is opened as a mode screen, not toggled here.
            AnButton(
                tr("Пауза", "Pause", "Pausa"), AnTone.PAPER, Modifier.weight(1f),
                icon = "pause", onClick = { openMode(Mode.PAUSE) }
            )
            AnButton(
                tr("Время к лимиту", "Add to limit", "Añadir al límite"), AnTone.MINT, Modifier.weight(1f),
                icon = "plus", onClick = onAddTime
            )
        }
        // Shown only while the child has no linked device; it leads to the devices screen with the
        // code.
        if (child.devices.isEmpty()) {
            AnAlert(
                tr(
                    "Телефон ещё не подключён — показать код",
                    "Phone not connected yet — show the code",
                    "El teléfono aún no está conectado: mostrar el código"
                ),
                AnTone.GOLD, "phone", onDevices
            )
        }
        // A lock takes priority in the wording; otherwise the number of logged protection changes
        // is shown. Both lead to the PROTECT mode, with the default peach tone.
        if (s.tamperLock || s.tamperLog.isNotEmpty()) {
            AnAlert(
                if (s.tamperLock) tr(
                    "Телефон ждёт вас: выключили защиту",
                    "The phone is waiting for you: protection was turned off",
                    "El teléfono te espera: se desactivó la protección"
                ) else tr(
                    "Изменения в защите: ${s.tamperLog.size}",
                    "Protection changes: ${s.tamperLog.size}",
                    "Cambios en la protección: ${s.tamperLog.size}"
                ), onClick = { openMode(Mode.PROTECT) }
            )
        }
        // Non-premium parents see a gold upsell row here.
        if (!premium) {
            AnAlert(
                tr(
                    "Менять настройки с вашего телефона — Premium",
                    "Change settings from your phone — Premium",
                    "Cambiar ajustes desde tu teléfono: Premium"
                ),
                AnTone.GOLD, "crown", onPremium
            )
        }
        PSection(
            tr("Настроить день", "Shape the day", "Ajustar el día")
        )
        // Pending task count: above zero it switches the tasks row to gold and shows the count as
        // the subtitle.
        val tasksPending = tasksPending(repo, child)
        AnMenuRow(
            tr(
                "Задания и баллы",
                "Tasks and points",
                "Tareas y puntos"
            ),
            if (tasksPending > 0) tr(
                "Ждут вашего решения: $tasksPending",
                "Waiting for you: $tasksPending",
                "Esperan tu decisión: $tasksPending"
            ) else tr(
                "Поддерживать полезные привычки",
                "Support good habits",
                "Apoyar buenos hábitos"
            ),
            lead = trophyIconLambda,
            tone = if (tasksPending > 0) AnTone.GOLD else AnTone.PAPER,
            onClick = onTasks
        )
        // Opens the preview of the child's own screen.
        AnMenuRow(
            tr(
                "Глазами ребёнка",
                "Through your child's eyes",
                "Con los ojos de tu hijo"
            ),
            tr(
                "Открыть его личный кабинет",
                "Open their own screen",
                "Abrir su pantalla"
            ),
            lead = eyeIconLambda,
            tone = AnTone.LAVENDER,
            onClick = onPreview
        )
        // Premium users do not get the DAILY row. Non-premium users see premium-only modes with a
        // lock icon and a " · Premium" suffix, but tapping still calls openMode.
        listOf(
            Mode.DAILY, Mode.SCHEDULE, Mode.LIMIT,
            Mode.APPS, Mode.INTERNET, Mode.PROTECT
        ).filterNot { premium && it == Mode.DAILY }.forEach { mode ->
            val (_, status) = modeStatus(s, mode)
            // Icon and tone come from modeRow; the status text comes from the second half of
            // modeStatus.
            val (icon, trailing) = modeRow(mode)
            AnMenuRow(
                title = mode.title,
                sub = status + if (mode.premiumOnly && !premium) " · Premium" else "",
                lead = { AnIcon(if (mode.premiumOnly && !premium) "lock" else icon, 66) },
                tone = trailing,
                onClick = { openMode(mode) }
            )
        }
        // Statistics and devices buttons close the page.
        PSection(
            tr("О ребёнке", "About your child", "Sobre tu hijo")
        )
        Row(
            Modifier.padding(horizontal = SIDE.np),
            horizontalArrangement = Arrangement.spacedBy(32.np),
            verticalAlignment = Alignment.Top
        ) {
            AnButton(
                tr("Статистика", "Statistics", "Estadísticas"), AnTone.PAPER, Modifier.weight(1f),
                icon = "chart", onClick = onStats
            )
            AnButton(
                tr("Устройства", "Devices", "Dispositivos"), AnTone.PAPER, Modifier.weight(1f),
                icon = "phone", onClick = onDevices
            )
        }

        // Bottom gap so the last buttons can scroll clear of the screen edge.
        Spacer(Modifier.height(60.np))
    }
}

// Hero card for a child; tapping anywhere on it calls [open].
@Composable
private fun ChildCard(
    child: ChildState,
    device: String,
    s: RemoteControlSettings,
    open: () -> Unit,
) {
    // The clickable Box wraps the whole hero, so any tap on it calls open.
    Box(Modifier.clickable(onClick = open)) {
        // The badge switches to the lock wording when tamperLock is set. The age chip is added
        // only when ageText returns non-null.
        AnHero(
            scene = anChildScene(child, AnScene.CONTROL),
            title = tr("Спокойно, всё рядом", "Calm, all close by", "Tranquilo, todo cerca"),
            headline = child.name,
            hint = device,
            badge = {
                AnChip(
                    if (s.tamperLock) tr("Защита ждёт вас", "Protection needs you", "La protección te espera")
                    else tr("Защита включена", "Protection on", "Protección activa"),
                    AnTone.SLATE, "shield",
                )
            },
            status = ageText(child.birthDate, child.birthYear)?.let { age -> @Composable { AnChip(age) } },
        )
    }
}

// Today's device use with the daily limit text, plus a timer ring when a limit is set.
@Composable
private fun BoxScope.DayPanel(plan: DayPlan, usedFrac: Float, s: RemoteControlSettings, totalMs: Long) {
    // Text column fixed at 560 wide on the left; the ring sits at the right end of the same Box.
    Column(
        modifier = Modifier.align(Alignment.CenterStart).padding(start = 48.np).width(560.np),
    ) {
        AnText(tr("Сегодня в устройстве", "On the device today", "Hoy en el dispositivo"), size = 34, color = An.inkMuted, maxLines = 1)
        Spacer(Modifier.height(16.np))
        AnHand(formatUsed(s.usedTodayMs), size = 76, color = An.ink, shadow = false)
        Spacer(Modifier.height(16.np))
        // The limit text uses totalMs, which already includes today's bonus.
        val lim = if (plan.limitEnabled) tr("Дневной лимит ${formatDuration(totalMs)}", "Daily limit ${formatDuration(totalMs)}", "Límite diario ${formatDuration(totalMs)}")
                  else tr("Без лимита", "No limit", "Sin límite")
        AnText(lim, size = 30, color = An.inkMuted, maxLines = 1)
    }
    // Without an enabled limit only the text column is drawn.
    if (plan.limitEnabled) {
        // The ring shows the used fraction as passed in, with used time in the centre and "of
        // <limit>" below.
        AnTimerRing(
            usedFrac, formatUsed(s.usedTodayMs),
            tr("из ${formatDuration(totalMs)}", "of ${formatDuration(totalMs)}", "de ${formatDuration(totalMs)}"),
            sizeDp = 285, modifier = Modifier.align(Alignment.CenterEnd).padding(end = 46.np), strokeDp = 50,
        )
    }
}

// Top bar with the back button on the left and the title ribbon centered,
// followed by a thin divider line.
@Composable
fun AnBackBar(
    title: String,
    onBack: () -> Unit
) {
    // The 160-tall bar centres the title across the full width, regardless of the back button's
    // width.
    Box(
        Modifier
            .fillMaxWidth()
            .height(160.np)
            .padding(horizontal = 52.np, vertical = 0.dp)
    ) {
        // The back button sits at the start edge inside the 52 side padding.
        Box(Modifier.align(Alignment.CenterStart)) {
            AnBackButton(onBack)
        }
        AnRibbon(
            title,
            54,
            Modifier.align(Alignment.Center)
        )
    }
    // 3-tall divider in the paper color at 85% opacity.
    Box(
        Modifier
            .fillMaxWidth()
            .height(3.np)
            .background(An.paper.copy(alpha = 0.85f))
    )
}

// Draws the family timeline: a hero illustration, a header, and either an
// empty-state panel or the events grouped by day, newest first.
@Composable
fun AnimeEventsContent(
    repo: FamilyRepository,
    children: List<ChildState>,
    events: List<FamilyEvent>,
    onOpen: (String) -> Unit,
) {
    // Hero illustration
    Box(
        Modifier.fillMaxWidth().height(470.np).clip(RoundedCornerShape(20.np))
    ) {
        // Crop fills the 470-tall box; the people are drawn over the illustration.
        Image(
            painterResource(R.drawable.an_ill_notifications_empty),
            null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop,
        )
        // The height passed matches the Box height, since it feeds the card-size limit in
        // AnFamilyPeople.
        AnFamilyPeople(repo, children, height = 470)
    }

    AnText(
        tr("Маленькие шаги, которые важно заметить.",
            "Small steps worth noticing.",
            "Pequeños pasos que vale la pena notar."),
        size = 32, color = An.text,
    )

    // With no events a single framed "Nothing yet" panel replaces the list.
    if (events.isEmpty()) {
        AnText(
            tr("Пока ничего", "Nothing yet", "Nada por ahora"),
            size = 34, color = An.ink,
            modifier = Modifier.fillMaxWidth().anFrame("panel-paper-frame", intArrayOf(30, 30, 30, 30)).padding(40.np),
            align = TextAlign.Center,
        )
    } else {
        // Grouping and the today/yesterday labels both use the system default zone, so they agree.
        val zone = ZoneId.systemDefault()
        val today = LocalDate.now()
        // Sorting before groupBy matters: groupBy keeps keys in first-seen order and items in
        // input order, so days and the events inside each day both come out newest first.
        val grouped = events.sortedByDescending { it.at }
            .groupBy { Instant.ofEpochMilli(it.at).atZone(zone).toLocalDate() }
        // Each day gets a ribbon header followed by its events.
        grouped.forEach { (date, dayEvents) ->
            val label = when (date) {
                // Today and yesterday get words; other days use the "d MMMM" pattern (unpadded
                // day, full month name) in Lang.locale.
                today -> tr("Сегодня", "Today", "Hoy")
                today.minusDays(1) -> tr("Вчера", "Yesterday", "Ayer")
                else -> date.format(
                    DateTimeFormatter.ofPattern("d MMMM", Lang.locale)
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                AnRibbon(label, size = 58)
                Image(
                    painterResource(R.drawable.an_ui_sparkle_single),
                    null, Modifier.padding(start = 18.np).size(50.np),
                )
            }
            // Events are looked up against the given children by id.
            for (ev in dayEvents) {
                val child = children.find { it.id == ev.childId }
                // Alarms are peach whatever the child. Known children take their list position's
                // tone, or paper if anToneFor returns null. Unknown children get paper.
                val tone = when {
                    ev.alarm -> AnTone.PEACH
                    child != null -> anToneFor(children.indexOf(child)) ?: AnTone.PAPER
                    else -> AnTone.PAPER
                }
                // Only events for a known child are tappable; the rest get a null onClick.
                AnPanel(tone, Modifier.fillMaxWidth(),
                    onClick = if (child != null) ({ onOpen(child.id) }) else null,
                ) {
                    Row(
                        Modifier.padding(36.np),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A known child shows its face; otherwise a warning or bell icon stands
                        // in.
                        if (child != null) KidFace(repo, child, 140)
                        else AnIcon(if (ev.alarm) "warning" else "bell", 80)
                        Column(Modifier.weight(1f).padding(start = 28.np)) {
                            AnHand(ev.text, size = 46, color = An.ink, maxLines = 3)
                            // Event time in 24-hour "HH:mm" in the same zone.
                            AnText(
                                Instant.ofEpochMilli(ev.at).atZone(zone)
                                    .let { it.format(DateTimeFormatter.ofPattern("HH:mm")) },
                                size = 26, color = An.inkMuted,
                                modifier = Modifier.padding(top = 10.np),
                                maxLines = 1,
                            )
                        }
                        // Alarms get an extra warning mark, and tappable rows a chevron.
                        if (ev.alarm) AnIcon("warning", 50)
                        if (child != null) AnIcon(
                            "chevron", 44, modifier = Modifier.padding(start = 12.np))
                    }
                }
            }
        }
    }
}

// Device card: a child's device with its battery, last-seen time and a disconnect link.
@Composable
fun AnimeDeviceCard(child: ChildState, d: ChildDevice, onDisconnect: () -> Unit) {
    // Same 5-minute online rule as deviceText.
    val online = System.currentTimeMillis() - d.lastSeen < 5 * 60_000
    val bat = child.battery
    // The battery belongs to the child, not the device, so it shows only on the most recently seen
    // device. Other devices and out-of-range values hide the readout. On a tie, maxByOrNull keeps
    // the first device in the list.
    val shownPct = if (bat in 0..100 && child.devices.maxByOrNull { it.lastSeen }?.id == d.id) bat else null
    Column(
        modifier = Modifier.fillMaxWidth().anFrame("panel-slate-frame", intArrayOf(30, 30, 30, 30))
            .padding(40.np),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(110.np).anFrame("button-paper-normal-frame"),
                contentAlignment = Alignment.Center
            ) { AnIcon("phone", size = 60) }
            Column(modifier = Modifier.weight(1f).padding(start = 28.np)) {
                AnText(d.model, 40, An.text, weight = FontWeight.Bold, maxLines = 2)
                AnText(tr("Телефон: ${child.name}", "${child.name}'s phone", "Teléfono de ${child.name}"),
                    28, An.muted, maxLines = 1)
            }
            AnLabel(
                tr(
                    if (online) "В сети" else "Не в сети",
                    if (online) "Online" else "Offline",
                    if (online) "En línea" else "Sin conexión"
                ),
                tone = if (online) AnTone.MINT else AnTone.PAPER,
                size = 26
            )
        }

        // Battery readout, only for the child's most recently seen device
        if (shownPct != null) {
            // Battery label on the left, taking the spare width, with the percentage at the end.
            Row(modifier = Modifier.padding(top = 30.np), verticalAlignment = Alignment.Top) {
                AnText(tr("Заряд батареи", "Battery", "Batería"), 30, An.text,
                    modifier = Modifier.weight(1f), maxLines = 1)
                AnText("$shownPct%", 30, An.mint, maxLines = 1)
            }
            // Percent to fraction: 64 becomes 0.64.
            AnProgress(shownPct.toFloat() / 100f, tone = AnTone.PAPER, modifier = Modifier.padding(top = 14.np))
        }

        // Per-device last-seen time
        AnText(tr("Последняя связь: ${ago(d.lastSeen)}", "Last seen: ${ago(d.lastSeen)}", "Última conexión: ${ago(d.lastSeen)}"),
            28, An.muted, maxLines = 1,
            modifier = Modifier.padding(top = 26.np))

        // Disconnect link centred at the bottom in the danger color.
        AnLink(tr("Отключить устройство", "Disconnect the device", "Desconectar el dispositivo"),
            onDisconnect, color = An.danger, modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 20.np))
    }
}

// Builds a row of framed key cells, one per character of a code string.
@Composable
fun AnimePairCode(code: String) {
    // Every cell has equal weight, so all characters share the width and cells shrink as the code
    // gets longer.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.np), verticalAlignment = Alignment.Top) {
        code.forEach { ch ->
            Box(
                Modifier.weight(1f).height(170.np).anFrame("key-normal"),
                contentAlignment = Alignment.Center
            ) {
                // softWrap = false keeps each character on one line inside its cell.
                AnHand("$ch", size = 96, color = An.ink, align = TextAlign.Center, softWrap = false)
            }
        }
    }
}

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
    // Remembered per child id, so switching children resets the selection to the last index; a
    // change in the week data alone does not reset it.
    val sel = remember(childId) { mutableIntStateOf(child.week.lastIndex) }
    // Recomputed on every recomposition, so a bar tap that changes sel also changes the chip, the
    // app list and the school section.
    val day = statsDay(child, sel.value)

    // Hero-баннер статистики.
    Box(
        Modifier
            .fillMaxWidth()
            .height(520.np)
            .clip(RoundedCornerShape(20.np)),
        contentAlignment = Alignment.TopStart,
    ) {
        // The statistics scene for this child, cropped and anchored to its top end.
        Image(
            painter = painterResource(anChildScene(child, AnScene.STATISTICS)),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            alignment = Alignment.TopEnd,
            contentScale = ContentScale.Crop,
        )
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(30.np),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            AnLabel(tr("Статистика", "Statistics", "Estadísticas"), AnTone.MINT, size = 28)
            Spacer(Modifier.height(14.np))
            AnRibbon(
                text = tr(
                    "Понимать. Не сравнивать.", "Understand. Don't compare.",
                    "Entender. No comparar.",
                ),
                size = 60,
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
        // Chip with the selected day's title next to the child's name.
        AnChip(day.title, AnTone.PAPER, icon = "calendar")
    }

    AnPanel(AnTone.PAPER, modifier = Modifier.fillMaxWidth()) {
        // Passes the same state holder, so bar taps inside the chart update sel here.
        AnimeStats(child, day, sel)
    }
    AvgRows(child, premium) {}

    // Заголовок списка приложений.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The last entry of week gets the "where time goes" title; any other selected day is
        // titled "Apps".
        AnRibbon(
            if (sel.value == child.week.lastIndex)
                tr("Куда уходит время", "Where time goes", "A dónde va el tiempo")
            else tr("Приложения", "Apps", "Apps"),
            size = 58,
        )
        Image(
            painterResource(R.drawable.an_ui_sparkle_single), null,
            Modifier
                .padding(start = 18.np)
                .size(50.np),
        )
    }
    // The day's empty text appears only when it has no apps; the app loop below then draws
    // nothing.
    if (day.apps.isEmpty()) {
        AnText(
            day.emptyText, 30, An.ink,
            Modifier.fillMaxWidth().anFrame("panel-paper-frame", intArrayOf(30, 30, 30, 30)).padding(36.np),
            maxLines = 3,
        )
    }
    // Полосы прогресса считаются от самого долгого приложения.
    val maxMs = day.apps.maxOfOrNull { it.second }?.toFloat() ?: 1f
    // Bars are relative to the longest app: 3,600,000 and 1,800,000 ms give 1.0 and 0.5. The tone
    // cycles paper, lavender, mint by index.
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
                // Packages without an entry in labels show their raw package name.
                AnHand(
                    labels[pkg] ?: pkg, 46, An.ink,
                    Modifier.weight(1f),
                    softWrap = false,
                )
                AnText(formatDuration(ms), 30, An.inkMuted, maxLines = 1)
            }
            AnProgress(
                ms / maxMs, tone,
                Modifier.padding(top = 12.np),
            )
        }
    }

    // Школьные приложения и общее время в школе.
    val school = day.school
    // The school block appears only when the day carries school data.
    if (school != null) {
        AnimeSection(schoolTitle(school)) {
            Row(verticalAlignment = Alignment.Top) {
                AnText(
                    tr("Всего", "Total", "Total"), 32, An.text,
                    Modifier.weight(1f), maxLines = 1,
                )
                AnHand(formatDuration(school.totalMs), 46, An.text, softWrap = false)
            }
            // An empty school app list still shows the total, followed by the empty-state line.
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

    // Closing note in a lavender label frame.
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

    // Non-premium users get a lock card for the monthly average and comparison.
    if (!premium) PremiumLock(
        tr("Среднее за месяц и сравнение", "Monthly average and comparison",
            "Media mensual y comparación"),
        onPremium,
    )
}

/**
 * Weekly bar chart with today's total and tappable day bars that write the selected index into the
 * shared state.
 */
@Composable
fun AnimeStats(child: ChildState, day: StatsDay, selected: MutableIntState) {
    // Delegated property: assigning sel writes straight into the caller's MutableIntState.
    var sel by selected
    AnPanel {
        Column(Modifier.padding(40.np)) {
            AnText(
                tr("Использование устройства", "Device use", "Uso del dispositivo"),
                32,
                An.inkMuted,
                maxLines = 1
            )
            Row(verticalAlignment = Alignment.Bottom) {
                // Total for the selected day; the limit beside it comes from child.weekday for
                // every selected day.
                AnHand(formatDuration(day.totalMs), 90, An.ink, Modifier.weight(1f), shadow = false)
                // The daily limit is only shown when it is enabled
                child.weekday.limitMin.takeIf { child.weekday.limitEnabled }?.let { limit ->
                    AnText(
                        tr(
                            "из " + formatDuration(limit * 60000L),
                            "of " + formatDuration(limit * 60000L),
                            "de " + formatDuration(limit * 60000L)
                        ),
                        30,
                        An.inkMuted,
                        Modifier.padding(bottom = 16.np),
                        maxLines = 1
                    )
                }
            }
            // Bars are scaled against the busiest day of the week
            val max = (child.week.maxOrNull() ?: 1L).coerceAtLeast(1L).toFloat()
            val today = LocalDate.now()
            val barDrawables = listOf(
                R.drawable.an_ui_chart_bar_lavender,
                R.drawable.an_ui_chart_bar_mint,
                R.drawable.an_ui_chart_bar_peach,
                R.drawable.an_ui_chart_bar_gold,
            )
            // Bars are scaled by the week's largest value, floored at 1 so an empty or all-zero
            // week still divides safely.
            Row(
                Modifier.fillMaxWidth().height(420.np).padding(top = 20.np),
                horizontalArrangement = Arrangement.spacedBy(16.np),
                verticalAlignment = Alignment.Bottom
            ) {
                // The last entry is today and each earlier index is one day further back: with 7
                // entries, index 0 is six days ago.
                child.week.forEachIndexed { i, ms ->
                    val date = today.minusDays((child.week.size - 1 - i).toLong())
                    // The whole column, labels included, is the tap target for selecting that day.
                    Column(
                        Modifier.weight(1f).fillMaxHeight().clickable { sel = i },
                        verticalArrangement = Arrangement.Bottom,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Selected day's labels use the darker ink; the others are muted.
                        AnText(
                            barLabel(ms),
                            22,
                            if (i == sel) An.ink else An.inkMuted,
                            maxLines = 2,
                            align = TextAlign.Center
                        )
                        Spacer(Modifier.height(6.np))
                        // Bar height is ms / max × 0.72 of the column, at least 0.03. The busiest
                        // day reaches 72%, leaving room for the labels; half of it gives 0.36, and
                        // a zero day keeps a 3% stub.
                        Box(
                            Modifier.fillMaxWidth()
                                .fillMaxHeight((ms / max * 0.72f).coerceAtLeast(0.03f))
                                .anFrame(
                                    if (i == sel) "chart-bar-gold"
                                    else "chart-bar-${listOf("lavender", "mint", "peach")[i % 3]}",
                                    intArrayOf(9, 9, 9, 9)
                                )
                        )
                        Spacer(Modifier.height(8.np))
                        // Short weekday name in Lang.locale with its first letter uppercased.
                        val dayName = date.dayOfWeek.getDisplayName(TextStyle.SHORT, Lang.locale)
                            .replaceFirstChar { it.uppercase() }
                        AnText(dayName, 26, if (i == sel) An.ink else An.inkMuted, maxLines = 1)
                    }
                }
            }
            // Hint text under the chart, up to three lines.
            AnText(weekHint(), 26, An.inkMuted, Modifier.padding(top = 20.np), maxLines = 3)
        }
    }
}
