/*
 * Builds the child-facing Compose screens of the anime skin: home, tasks, shop, profile and the
 * bottom navigation bar. Each screen reads one TasksState snapshot plus the kid's profile and lays
 * out blocks from shared pieces such as AnTaskCard, AnPanel, AnNote and AnGrid. Taps are reported
 * back through callbacks; no screen here changes task or reward data itself. Task runs are
 * classified by lwStatus and coloured by runTone, and titles and rewards are matched to artwork by
 * anTaskArt and anRewardArt, which reuse the lw* pickers. Visible text is passed to tr as Russian,
 * English and Spanish variants, and the screen-level UI state is the tasks filter and the ledger
 * expand toggle, both held with rememberSaveable.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import com.telvenix.R
import com.telvenix.remote.Reward
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import com.telvenix.logic.Lang
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.telvenix.logic.tr
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.res.painterResource
import com.telvenix.data.ControlSettings
import com.telvenix.data.Prefs
import com.telvenix.logic.TrustedClock
import com.telvenix.logic.formatClock
import com.telvenix.remote.TaskRun
import com.telvenix.remote.TasksState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.telvenix.remote.TaskDef
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.material3.Text
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.ui.draw.alpha
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import com.telvenix.remote.Redemption
import kotlinx.coroutines.delay
import androidx.compose.foundation.layout.*
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.draw.clip
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import com.telvenix.logic.formatDuration

/**
 * Horizontal margin, in np units, shared by sections, cards, notes, bubbles and the reward grid so
 * that their left and right edges line up down the whole screen.
 */
private const val SIDE = 55

/**
 * Colour matrix with saturation set to zero, which draws an image in greyscale; AnRewardCard
 * applies it only to rewards that are blocked and cannot be saved for.
 */
private val Gray = ColorFilter.colorMatrix(ColorMatrix().apply { setToSaturation(0f) })

/** Артворк задания (an_task_*) по названию; общие категории — через lwTaskArt. */
fun anTaskArt(title: String): Int {
    // Lowercasing once lets every keyword below be written in lowercase. The checks run in order
    // and the first match wins, so a title containing both "shop" and "room" gets the shopping
    // art, and "walk the dog" is caught here before the general mapping below sees it.
    val t = title.lowercase()
    if (listOf("магазин","продукт","покупк","shop","grocer","tienda","compra","supermerc").any { t.contains(it) })
        return R.drawable.an_task_shopping
    if (listOf("выгул","погулять с собак","walk the dog","pasear al perro").any { t.contains(it) })
        return R.drawable.an_task_dog_walk
    // A space is appended to the title so the "пол " keyword also matches the word at the very
    // end: "помыть пол" becomes "помыть пол " and matches, while "полить цветы" contains neither
    // "пол " nor "полы" and falls through.
    if (listOf("пол ","полы","швабр","mop","floor","fregar","suelo").any { (t+" ").contains(it) })
        return R.drawable.an_task_floors
    if (listOf("комнат","room","habitaci").any { t.contains(it) })
        return R.drawable.an_task_room
    // Общие категории — тот же выбор, что и в lwTaskArt.
    return when (lwTaskArt(title)) {
        R.drawable.lw_task_homework   -> R.drawable.an_task_homework
        R.drawable.lw_task_book       -> R.drawable.an_task_book
        R.drawable.lw_task_dog        -> R.drawable.an_task_dog
        R.drawable.lw_task_pet        -> R.drawable.an_task_pet
        R.drawable.lw_task_dishes     -> R.drawable.an_task_dishes
        R.drawable.lw_task_trash      -> R.drawable.an_task_trash
        R.drawable.lw_task_vacuum     -> R.drawable.an_task_vacuum
        R.drawable.lw_task_broom      -> R.drawable.an_task_broom
        R.drawable.lw_task_bed        -> R.drawable.an_task_bed
        R.drawable.lw_task_plant      -> R.drawable.an_task_plant
        R.drawable.lw_task_toothbrush -> R.drawable.an_task_toothbrush
        R.drawable.lw_task_sport      -> R.drawable.an_task_sport
        R.drawable.lw_task_music      -> R.drawable.an_task_music
        R.drawable.lw_task_phone      -> R.drawable.an_task_phone
        R.drawable.lw_task_gamepad    -> R.drawable.an_task_gamepad
        else                          -> R.drawable.an_task_default
    }
}

/** Артворк награды (an_reward_*) — тот же выбор, что и в lwRewardArt. */
fun anRewardArt(r: Reward): Int {
    // The reward's kind and title go to lwRewardArt, and its lw_reward_* result is swapped for the
    // an_* drawable on the same row; any result not listed yields an_reward_default.
    return when (lwRewardArt(r.kind, r.title)) {
        R.drawable.lw_reward_extra_time -> R.drawable.an_sg_3f1f2942   // дополнительное время
        R.drawable.lw_reward_bedtime    -> R.drawable.an_sg_88948e1b   // время отхода ко сну
        R.drawable.lw_reward_app_unlock -> R.drawable.an_reward_app_unlock // снять блокировку с приложений
        R.drawable.lw_reward_board_game -> R.drawable.an_sg_bfeaf4c8   // настольная игра
        R.drawable.lw_reward_movie      -> R.drawable.an_sg_f225901a   // кино
        R.drawable.lw_reward_icecream   -> R.drawable.an_reward_icecream
        R.drawable.lw_reward_pizza      -> R.drawable.an_reward_pizza
        R.drawable.lw_reward_headphones -> R.drawable.an_reward_headphones
        R.drawable.lw_reward_game       -> R.drawable.an_reward_game
        R.drawable.lw_reward_gift       -> R.drawable.an_reward_gift
        R.drawable.lw_reward_park       -> R.drawable.an_reward_park
        R.drawable.lw_reward_toy        -> R.drawable.an_reward_toy
        else                            -> R.drawable.an_reward_default
    }
}

/**
 * Every screen gets its scene art through this one call, passing avatar, gender, character and
 * slot from the kid to anSceneRes.
 */
@Composable
fun anKidScene(kid: Kid, scene: AnScene) =
    anSceneRes(kid.avatar, kid.gender, scene, kid.character, kid.slot)

/** Счётчик очков со звездой. */
@Composable
fun AnPoints(points: Int, modifier: Modifier = Modifier) {
    // The balance is printed as plain digits inside the star pill, at a fixed 105np height.
    AnPill(R.drawable.an_pe_19a89b9f, "$points", "star", modifier.height(105.np))
}

/** Надпись на фоне скина [skin] (свой шрифт). [icon] — иконка слева. */
@Composable
fun AnPill(
    skin: Int,
    text: String,
    icon: String? = null,
    modifier: Modifier = Modifier,
) {
    // The skin uses matchParentSize, so it stretches to whatever size the Row of icon and text
    // gives the Box and never sets that size itself.
    Box(modifier, contentAlignment = Alignment.Center) {
        AnSkin(skin, Modifier.matchParentSize())
        Row(
            Modifier.padding(horizontal = 30.np),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With icon = null both the icon and its 14np gap are dropped, so the text starts
            // right at the 30np padding.
            if (icon != null) {
                AnIcon(icon, 46, tint = An.ink)
                Spacer(Modifier.width(14.np))
            }
            // maxLines = 1 keeps the pill a single line high whatever the length of the text.
            AnHand(text, 44, An.ink, maxLines = 1, shadow = false)
        }
    }
}

// Speech bubble with an icon and a line of text over two skin layers.
@Composable
fun AnBubble(text: String, icon: String, modifier: Modifier = Modifier) {
    // Padding comes before fillMaxWidth and heightIn, so the 190np minimum height applies to the
    // inner area the skins fill, inside the side margins.
    Box(
        modifier = modifier
            .padding(horizontal = SIDE.np, vertical = 14.np)
            .fillMaxWidth()
            .heightIn(min = 190.np),
        contentAlignment = Alignment.TopStart,
    ) {
        // The two skins are drawn in order, so the second lies on top of the first; swapping the
        // lines changes which layer is visible.
        AnSkin(R.drawable.an_pe_c2c49de3, Modifier.matchParentSize())
        AnSkin(R.drawable.an_pe_98cfc3d5, Modifier.matchParentSize())
        Row(
            Modifier
                .align(Alignment.CenterStart)
                .padding(horizontal = 50.np, vertical = 36.np),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start,
        ) {
            AnIcon(icon, 50, tint = An.ink)
            Spacer(Modifier.width(26.np))
            // Text wraps to at most four lines; since the skins only match the Box, a longer text
            // makes the Row and with it the bubble grow past its 190np minimum.
            AnText(text, 33, An.ink, maxLines = 4)
        }
    }
}

/** Note banner drawn on a tone panel, with an optional leading icon. */
@Composable
fun AnNote(text: String, tone: AnTone = AnTone.PAPER, icon: String? = "star", modifier: Modifier = Modifier) {
    // The caller's modifier is applied first and the side margin and full width after it, so an
    // extra top padding from the caller sits outside the panel.
    AnPanel(tone, modifier.padding(horizontal = SIDE.np, vertical = 14.np).fillMaxWidth(), false) {
        Row(Modifier.padding(horizontal = 40.np, vertical = 34.np), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // Passing icon = null drops both the icon and its spacer, so the text starts at the
            // panel padding.
            if (icon != null) { AnIcon(icon, 50); Spacer(Modifier.width(26.np)) }
            AnText(text, 33, tone.onTone, maxLines = 5)
        }
    }
}

fun anToday(): String {
    // The date comes from the device clock through LocalDate.now(), not from TrustedClock, which
    // AnimeHome uses for the sleep plan.
    val d = LocalDate.now()
    // Weekday and month names are spelled out in Lang.locale; locales such as Russian and Spanish
    // give them in lower case, hence the capitalising step below.
    val fmt = DateTimeFormatter.ofPattern("EEEE, d MMMM", Lang.locale)
    // Capitalise the first letter of the formatted date.
    return d.format(fmt).replaceFirstChar { it.uppercase() }
}

// One card in the latest-runs list:
//  · DONE     — a real completed run; expands to time/result/outcome.
//  · FAILED   — a real run that was stopped or errored (tone SLATE).
//  · WAITING  — a real pending approval the child can answer right here.
//  · OPEN     — a safe navigation shortcut into the matching tab.
private data class LwRun(
    val tone: AnTone,
    val title: String,
    val time: String,
    val status: LwRunStatus,
    // A deep shortcut for OPEN rows (safe tab switch); null elsewhere.
    val openShortcut: String? = null,
    // Real result detail surfaced when a DONE row is expanded.
    val result: String? = null,
    // Real pending-approval data (WAITING rows only).
    val approvalText: String? = null,
    val approvalId: String? = null,
)

private data class LwTaskRow(
    val emoji: String,
    val title: String,
    val detail: String,
)

// Section header with an optional trailing action.
@Composable
private fun Section(
    title: String,
    action: String? = null,
    onAction: (() -> Unit)? = null,
) {
    /**
     * Every section head gets the same 56np space above and 26np below, so callers only pass a
     * title and an optional action with its handler.
     */
    AnSectionHead(
        title = title,
        actionLabel = action,
        onAction = onAction,
        modifier = Modifier.padding(
            start = SIDE.np,
            end = SIDE.np,
            top = 56.np,
            bottom = 26.np,
        ),
    )
}

// Child-screen top bar with the parent-mode door.
@Composable
private fun ChildTop(onParent: () -> Unit) {
    // The button shows only an icon, so the semantics block gives screen readers a name for it in
    // the current language.
    AnTopBar(
        icon = "drawn_settings",
        onClick = onParent,
        modifier = Modifier.semantics {
            contentDescription = tr("Режим родителя", "Parent mode", "Modo padres")
        },
    )
}

/** Run-visual mapping: done → MINT card, waiting → PEACH, open → LAVENDER,
 * failed is a neutral SLATE. */
private fun runTone(status: LwRunStatus): AnTone = when (status) {
    // The when has no else branch and covers every LwRunStatus, so a newly added status fails to
    // compile until it is given a tone here.
    LwRunStatus.DONE -> AnTone.MINT
    LwRunStatus.WAITING -> AnTone.PEACH
    LwRunStatus.OPEN -> AnTone.LAVENDER
    LwRunStatus.FAILED -> AnTone.SLATE
}

/**
 * Only PEACH and MINT have their own card skin and every other tone shares one; AnTaskCard never
 * calls this for SLATE, which it draws as a bare frame.
 */
private fun cardSkin(tone: AnTone): Int = when (tone) {
    AnTone.PEACH -> R.drawable.an_pe_de915305
    AnTone.MINT -> R.drawable.an_pe_81c92825
    else -> R.drawable.an_pe_73a32d86 // LAVENDER, and neutral SLATE for failed
}

enum class LwNavTab { HOME, RUNS, SAFETY, AUTOMATIONS }

/** 任务卡。 */
@Composable
fun AnTaskCard(
    title: String,
    sub: String,
    art: Int,                           // 卡片左侧插图（drawable）
    tone: AnTone,
    points: String?,                    // 积分徽记文字；null = 不显示
    done: Boolean,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    actions: @Composable (() -> Unit)? = null,
    check: Boolean = false,
    photo: Boolean = false,             // 复选框下方再叠一枚相机图标
) {
    // Padding comes before clickable, so taps in the outer margin do not count; the 266np minimum
    // height applies to the area inside the margin.
    Box(
        modifier
            .padding(horizontal = SIDE.np, vertical = 18.np)
            .fillMaxWidth()
            .heightIn(min = 266.np)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
    ) {
        if (tone == AnTone.SLATE) {
            // 中性色卡片只画边框
            Box(Modifier.matchParentSize().anFrame("panel-slate-frame", intArrayOf(30, 30, 30, 30)))
        } else {
            // 其余色调：色面板底 + 内嵌面板
            AnSkin(cardSkin(tone), Modifier.matchParentSize())
            AnSkin(R.drawable.an_pe_2ed90ecc, Modifier.matchParentSize())  // 内嵌面板
        }
        Column(Modifier.padding(
            start = 30.np, top = 30.np, end = 30.np, bottom = 26.np,
        )) {
            Row(Modifier, verticalAlignment = Alignment.CenterVertically) {
                // The art is decorative and has no content description; the title text beside it
                // carries the meaning.
                Image(painterResource(art), null, Modifier.size(200.np))
                // weight(1f) gives the title column all the width left over after the 200np art
                // and the trailing badge.
                Column(Modifier.weight(1f).padding(start = 26.np, end = 12.np)) {
                    // 标题；下方为副标题提示语
                    AnHand(title, 56, tone.onTone, maxLines = 2, shadow = false)
                    Spacer(Modifier.height(12.np))
                    Box(
                        Modifier.background(An.ink.copy(alpha = 0.10f), RoundedCornerShape(30.np))
                            .padding(horizontal = 22.np, vertical = 8.np),
                    ) { AnText(sub, 28, tone.onTone.copy(alpha = 0.8f), maxLines = 2) }
                }
                when {
                    // done is tested first, so a finished card shows only the check mark even when
                    // points or check are also passed.
                    done -> AnIcon("check", 80, tint = tone.onTone)
                    // For example points = "+5" with check = true stacks the star pill above the
                    // checkbox; with points null, check false and done false nothing trails the
                    // text.
                    points != null || check -> Column(horizontalAlignment = Alignment.End) {
                        if (points != null) {
                            AnPill(R.drawable.an_pe_dd190cc2, points, "star", Modifier.height(106.np))
                        }
                        if (check) {
                            // 复选框底图；需要拍照时再叠一枚相机图标，颜色跟当前面板前景色
                            Column(Modifier.padding(top = 20.np, end = 42.np), horizontalAlignment = Alignment.CenterHorizontally) {
                                AnSkin(R.drawable.an_pe_1dd1a93f, Modifier.size(58.np))
                                if (photo) {
                                    AnIcon("camera", 50, tint = tone.onTone, modifier = Modifier.padding(top = 20.np))
                                }
                            }
                        }
                    }
                }
            }
            // The actions slot sits under the whole row, after a 24np gap, and only when the
            // caller supplies one.
            if (actions != null) { Spacer(Modifier.height(24.np)); actions() }
        }
    }
}

/** Главный экран ребёнка: приветствие, баланс, цель, дела на сегодня, подработка и кнопки. */
@Composable
fun AnimeHome(prefs: ControlSettings, kid: Kid, s: TasksState, left: String, leftSub: String?,
              frac: Float, onRun: (TaskRun) -> Unit, onShop: () -> Unit, onTasks: () -> Unit,
              onAskTime: () -> Unit, onParent: () -> Unit, onProfile: () -> Unit) {
  // Each block below is added only when its data exists, and the blocks appear on screen in the
  // same order as in this Column.
  Column(Modifier.fillMaxWidth()) {
    ChildTop(onParent)
    // Баланс — прямо в шапке, по нажатию открывает магазин.
    AnHero(anKidScene(kid, AnScene.HOME), tr("Городской бит", "City beat", "Ritmo urbano"),
      tr("Привет, " + kid.name.ifEmpty { "это ты" }, "Hi, " + kid.name.ifEmpty { "you" }, "¡Hola, ${kid.name.ifEmpty { "tú" }}!"),
      tr("Твой день, твой ритм. Начнём с малого?", "Your day, your rhythm. Start small?", "Tu día, tu ritmo. ¿Empezamos poco a poco?"),
      pose = R.drawable.an_pe_4593d4b9,
      badge = pillLambda,
      trailing = { Box(Modifier.clickable(onClick = onShop), contentAlignment = Alignment.TopStart) { AnPoints(s.balance) } })

    // Parent pause — отдельная карточка сверху.
    if (prefs is Prefs) Box(Modifier.padding(horizontal = 40.np), contentAlignment = Alignment.TopStart) {
      // The smart cast from ControlSettings to Prefs lets ParentPauseCard take the concrete type;
      // any other ControlSettings implementation shows no pause card.
      ParentPauseCard(prefs)
    }
    // The fixed 380np height keeps the time-left panel the same size whether or not leftSub is
    // shown.
    AnPanel(AnTone.MINT, Modifier.padding(start = SIDE.np, end = SIDE.np, top = 40.np).fillMaxWidth().height(380.np)) {
      Column(Modifier.padding(30.np)) {
        AnHand(left, 52, An.ink)
        if (leftSub != null) AnText(leftSub, 30, An.inkMuted)
        Spacer(Modifier.height(18.np))
        AnProgress(frac, AnTone.MINT)
      }
    }

    // Цель копилки — выбранная награда и прогресс к ней.
    s.rewards.firstOrNull { it.id == s.goalRewardId }?.let { goal ->
      Section(tr("Моя цель", "My goal", "Mi meta"))
      // The goal block appears only when some reward's id equals goalRewardId, and tapping it
      // opens the shop, like the balance pill in the header.
      AnPanel(AnTone.GOLD, Modifier.padding(horizontal = SIDE.np).fillMaxWidth(), onClick = onShop) {
        Row(Modifier.padding(30.np).let { mod -> Modifier.then(mod) }, verticalAlignment = Alignment.CenterVertically) {
          Image(painterResource(anRewardArt(goal)), null, Modifier.size(180.np))
          Column(Modifier.weight(1f).padding(start = 28.np)) {
            AnHand(goal.label(), 52, An.ink, maxLines = 2, shadow = false)
            Spacer(Modifier.height(18.np))
            // Dividing by the price coerced to at least 1 avoids dividing by zero for a free
            // reward; balance 30 and price 120 give 0.25, balance 150 gives 1.25, and values above
            // 1 are passed on to AnProgress as they are.
            AnProgress(s.balance.toFloat() / goal.priceNow.coerceAtLeast(1), AnTone.GOLD)
            Spacer(Modifier.height(10.np))
            // minOf caps the first number at the price, so balance 150 against price 120 reads
            // "120 / 120".
            AnText("${minOf(s.balance, goal.priceNow)} / ${goal.priceNow}", 30, An.inkMuted, maxLines = 1)
          }
        }
      }
    }

    // Submitted and approved duties both count as done for the header: five duties with two
    // approved and one submitted read "My tasks · 3/5"; with no duties the count is left off.
    val doneDuties = s.todayDuties.count { it.status == "approved" || it.status == "submitted" }
    Section(tr("Мои дела", "My tasks", "Mis tareas") + if (s.todayDuties.isNotEmpty()) " · $doneDuties/${s.todayDuties.size}" else "",
            tr("Все задания", "All tasks", "Todas"), onTasks)
    if (s.todayDuties.isEmpty()) AnNote(tr("Сегодня обязательных заданий нет.",
      "No required tasks today.", "Hoy no hay tareas obligatorias."))
    s.todayDuties.forEach { run ->
      val st = lwStatus(run)
      val def = s.task(run.taskId)
      // A run whose task definition is missing is treated as needing no photo.
      val photo = def?.photo == true
      // Tone follows the run's status; the checkbox and the camera icon appear only on OPEN runs,
      // and tapping works only while run.open is true.
      AnTaskCard(title = run.title,
        sub = lwRunSubtitle(run, photo).first,
        art = anTaskArt(run.title), tone = runTone(st), points = runPoints(run),
        done = st == LwRunStatus.DONE,
        onClick = if (run.open) { { onRun(run) } } else null,
        check = st == LwRunStatus.OPEN, photo = photo && st == LwRunStatus.OPEN)
    }
    // Подработка — одна карточка: сначала взятая, потом первая с доски.
    val job: Pair<String, Int>? = s.takenOffers.firstOrNull { it.open }?.let { it.title to it.points }
      ?: s.board.firstOrNull()?.let { it.title to it.points }
    // The job is the first open taken offer, or the first board entry when none is open; with
    // neither the whole section is skipped. It is reduced to a title and points pair so both
    // sources render the same way.
    job?.let { (title, pts) ->
      Section(tr("Подработка", "Extra job", "Trabajo extra"))
      // Tapping goes to the tasks screen through onTasks instead of submitting, and the card is
      // never marked done.
      AnTaskCard(title,
        tr("За неё дают баллы", "Earns points", "Da puntos"),
        anTaskArt(title), AnTone.PEACH, "+$pts", done = false,
        onClick = onTasks)
    }
    // Ожидающая просьба о дополнительном времени.
    s.redemptions.firstOrNull { it.isTimeRequest && it.status == "pending" }?.let { req ->
      AnBubble(tr("Ты " + byGender(kid.gender, "попросил", "попросила", "попросил(а)") +
          " ещё ${req.minutes} мин — ждём ответа родителя",
        "You asked for ${req.minutes} more min — waiting for the parent",
        "Pediste ${req.minutes} min más: esperando a los padres"),
        "clock", Modifier.padding(top = 16.np))
    }
    // Окно сна — в явном времени.
    prefs.planFor(TrustedClock.today()).takeIf { it.scheduleEnabled && it.fromMin != it.toMin }?.let { p ->
      val at = formatClock(p.toMin)
      // The sleep bubble needs today's plan, looked up with TrustedClock.today(), to have its
      // schedule on and fromMin different from toMin; the time shown is toMin as formatted by
      // formatClock. The pending time-request bubble above appears for the first redemption that
      // is a time request with status "pending".
      AnBubble(tr("В $at — время выдохнуть. Сон тоже помогает расти.",
        "At $at it's time to unwind. Sleep helps you grow too.",
        "A las $at, hora de relajarse. Dormir también ayuda a crecer."),
        "moon", Modifier.padding(top = 16.np))
    }
    // Both buttons take weight(1f), so they split the row width evenly inside the side margins.
    Row(Modifier.padding(start = SIDE.np, end = SIDE.np, top = 40.np),
        horizontalArrangement = Arrangement.spacedBy(32.np), verticalAlignment = Alignment.Top) {
      AnButton(tr("Мой ритм", "My rhythm", "Mi ritmo"), AnTone.PAPER, Modifier.weight(1f),
        icon = "drawn_chart", onClick = onProfile)
      // The button stays disabled while any time request is pending, the same test that shows the
      // waiting bubble above, so a second request cannot be sent from here.
      AnButton(tr("Ещё время", "More time", "Más tiempo"), AnTone.PAPER, Modifier.weight(1f),
        enabled = s.redemptions.none { it.isTimeRequest && it.status == "pending" }, icon = "plus",
        onClick = onAskTime)
    }
    Spacer(Modifier.height(50.np))
  }
}

/** The child's tasks: hero, filter, then today / earning / board. */
@Composable
fun AnimeTasks(
    kid: Kid, s: TasksState,
    onParent: () -> Unit,
    onRun: (TaskRun) -> Unit,
    onAbandon: (TaskRun) -> Unit,
    onTake: (TaskDef) -> Unit,
    onBid: (TaskDef) -> Unit,
) {
    // Saveable so the chosen tab survives recreation.
    var filter by rememberSaveable { mutableIntStateOf(0) }

    // Today's duties drive the progress bar, the done count and the "My duties" list.
    val duties = s.todayDuties

    // History can repeat today's runs; drop those so nothing shows twice.
    val currentIds = (duties + s.takenOffers).map { it.id }.toSet()
    // If history holds a run whose id is also among today's duties or taken jobs, only the current
    // copy is kept, so it shows once in the review and done lists.
    val fromHistory = s.history.filter { it.id !in currentIds }

    // Review and done lists cover duties, taken jobs and the rest of the history, split only by
    // status "submitted" or "approved"; runs with any other status appear in neither list.
    val waiting = ((duties + s.takenOffers) + fromHistory).filter { it.status == "submitted" }
    val finished = ((duties + s.takenOffers) + fromHistory).filter { it.status == "approved" }

    // Today's duties that are handed in or already accepted.
    val doneToday = duties.count { it.status == "approved" || it.status == "submitted" }

    Column(Modifier.fillMaxWidth()) {
        ChildTop(onParent = onParent)

        val scene = anKidScene(kid, AnScene.TASKS)
        // The progress bar is built only when there are duties, which keeps doneToday /
        // duties.size from becoming 0 / 0f, which gives NaN; two of four handed in gives 0.5.
        AnHero(
            scene = scene,
            title = tr("Задания", "Tasks", "Tareas"),
            headline = tr(
                "Твой список на сегодня",
                "Your list for today",
                "Tu lista de hoy",
            ),
            hint = tr(
                "Каждое небольшое дело имеет значение.",
                "Every small thing counts.",
                "Cada cosa pequeña cuenta.",
            ),
            status = if (duties.isEmpty()) null else { { AnProgress(doneToday / duties.size.toFloat(), AnTone.MINT) } },
        ) { AnPoints(s.balance) }

        // The order of these titles fixes the filter index: 0 is all, 1 is in review and 2 is
        // done.
        val all = tr("Все", "All", "Todo")
        val review = tr("На проверке", "In review", "En revisión")
        val done = tr("Готово", "Done", "Hecho")
        // The trailing lambda writes the tapped index into filter, which recomposes this screen
        // down the matching branch below.
        AnTabs(
            titles = listOf(all, review, done),
            selected = filter,
            modifier = Modifier.padding(start = SIDE.np, end = SIDE.np, top = 40.np),
        ) { filter = it }

        // The review / done filters show their own list and nothing else.
        if (filter != 0) {
            // Any filter other than 1 shows the finished list, so the done tab is index 2 only by
            // elimination.
            val shown = if (filter == 1) waiting else finished
            Section(
                if (filter == 1) tr("Ждут проверки", "Waiting for review", "Esperan revisión")
                else tr("Выполнено", "Done", "Hecho"),
            )
            if (shown.isEmpty()) {
                AnNote(
                    if (filter == 1) tr("Сейчас ничего не ждёт проверки.",
                        "Nothing is waiting for review.", "Nada espera revisión.")
                    else tr("Пока ничего не выполнено.",
                        "Nothing done yet.", "Aún no hay nada hecho."),
                )
            }
            // Cards in these lists get no submit callback, so they have neither a tap action nor a
            // hand-in button.
            shown.forEach { AnRunCard(it, s, null) }
        } else if (duties.isEmpty() && s.takenOffers.isEmpty() && s.board.isEmpty()) {
            // The all-done scene replaces every section only on the "All" filter, and only when
            // duties, taken jobs and the board are all empty.
            AnAllDone(kid)
        } else {
        // ── Today ──
        Section(tr("Мои обязанности", "My duties", "Mis deberes"))
        if (duties.isEmpty()) {
            AnNote(tr(
                "На сегодня обязательных нет.",
                "Nothing required today.", "Hoy no hay obligatorias."))
        }
        // Only open duties get a submit callback; closed ones render as status cards without the
        // hand-in button.
        duties.forEach { run ->
            AnRunCard(run, s, onSubmit = if (run.open) ({ onRun(run) }) else null)
        }

        // ── Jobs you took (counts only unsubmitted work) ──
        if (s.takenOffers.isNotEmpty()) {
            // Only open taken jobs count toward the limit: with maxTaken 3, two open jobs and one
            // handed in read "2/3".
            val open = s.takenOffers.count { it.open }
            Section(tr(
                "Мои подработки · $open/${s.config.maxTaken}",
                "My jobs · $open/${s.config.maxTaken}",
                "Mis trabajos · $open/${s.config.maxTaken}",
            ))
            AnNote(
                tr(
                    "Одновременно можно взять не больше ${s.config.maxTaken}. Сданные на проверке не считаются.",
                    "You can hold up to ${s.config.maxTaken} at a time. Ones handed in don't count.",
                    "Puedes tener hasta ${s.config.maxTaken} a la vez. Las entregadas no cuentan.",
                ),
                AnTone.PAPER, icon = "tasks",
            )
            s.takenOffers.forEach { AnTakenJob(it, s, onRun, onAbandon) }
        }

        // ── Board ──
        Section(tr("Подработки", "Extra jobs", "Trabajos extra"))
        // The same open count decides canTakeMore: with maxTaken 3 and three open jobs it is
        // false, and every board card disables its take button while "My price" stays enabled.
        val openTaken = s.takenOffers.count { it.open }
        val canTakeMore = openTaken < s.config.maxTaken
        if (s.board.isEmpty()) {
            AnNote(tr("Сейчас на доске ничего нет.",
                "Nothing on the board right now.", "Ahora no hay nada en el tablero."))
        }
        s.board.forEach {
            AnPanel(AnTone.MINT, Modifier.padding(horizontal = SIDE.np, vertical = 18.np).fillMaxWidth()) {
                // A pending bid on this task passes its points, so the card can show the offer
                // still waiting for an answer; null means no bid.
                anBoardCardContent(it, s.pendingBid(it.id)?.points, kid.gender, canTakeMore, onTake, onBid)
            }
        }
        // This note closes the "All" view whenever the board section is shown, even if the board
        // itself is empty.
        AnNote(
            tr(
                "Баллы появятся, когда родитель примет задание.",
                "Points show up once a parent accepts the task.",
                "Los puntos aparecen cuando los padres aceptan la tarea.",
            ),
            AnTone.PAPER, icon = "star",
            modifier = Modifier.padding(top = 20.np),
        )
        }

        Spacer(Modifier.height(50.np))
    }
}

@Composable
fun AnTabs(
    titles: List<String>, selected: Int, modifier: Modifier = Modifier,
    subs: List<String>? = null, onSelect: (Int) -> Unit,
) {
    // Each tab gets weight(1f), so all tabs share the width equally with 14np between them.
    Row(modifier.fillMaxWidth(), Arrangement.spacedBy(14.np), Alignment.Top) {
        titles.forEachIndexed { i, t ->
            val active = i == selected
            // A tab is taller only when its own subtitle entry exists; getOrNull lets subs be
            // shorter than titles, or null, without an index error.
            Column(
                Modifier.weight(1f)
                    // Taller tabs when a subtitle line is shown
                    .height(if (subs?.getOrNull(i) != null) 130.np else 116.np)
                    .anFrame(if (active) "tab-active" else "tab-inactive", intArrayOf(30, 24, 30, 24))
                    .clickable { onSelect(i) },
                Arrangement.Center, Alignment.CenterHorizontally,
            ) {
                AnHand(t, size = 42, color = An.ink, align = TextAlign.Center)
                // The subtitle line is added only for tabs whose entry in subs is present.
                subs?.getOrNull(i)?.let { AnText(it, 24, color = An.inkMuted, maxLines = 1) }
            }
        }
    }
}

// ── Tasks ─────────────────────────────────────────────────────────────────────

@Composable
private fun AnRunCard(
    run: TaskRun, s: TasksState, onSubmit: (() -> Unit)?,
) {
    // Status, definition and subtitle are computed once per card; the subtitle takes only the
    // first element of lwRunSubtitle's pair.
    val st = lwStatus(run)
    val def = s.task(run.taskId)
    val subtitle = lwRunSubtitle(run, def?.photo == true).first

    // One callback both fills onClick and decides whether the hand-in button under the row exists.
    // A null onSubmit means the card has no hand-in action.
    AnTaskCard(
        title = run.title,
        sub = subtitle,
        art = anTaskArt(run.title),
        tone = runTone(st),
        points = runPoints(run),
        done = st == LwRunStatus.DONE,
        onClick = onSubmit,
        actions = if (onSubmit == null) null else { {
            // The camera icon marks a hand-in that needs a photo, using the same task lookup as
            // the subtitle; onSubmit serves both this button and the card tap.
            AnButton(
                tr("Сдать", "Hand in", "Entregar"), AnTone.PAPER, Modifier.fillMaxWidth(),
                icon = if (s.task(run.taskId)?.photo == true) "camera" else null, onClick = onSubmit,
            )
        } },
    )
}

// ── "My tasks" — taken works, open or finished. The badge shows their
// points; a finished one is marked done.
@Composable
private fun AnTakenJob(
    run: TaskRun,
    s: TasksState,
    onRun: (TaskRun) -> Unit,
    onAbandon: (TaskRun) -> Unit,
) {
    // An open run with a positive deadline shows it as "by <time>" via whenText; a deadline of
    // zero or less, or a closed run, falls back to the first element of runStatus.
    val sub = if (run.open && run.deadline > 0) tr("до ${whenText(run.deadline)}", "by ${whenText(run.deadline)}", "hasta ${whenText(run.deadline)}")
        else runStatus(run).first
    // Open runs are always LAVENDER whatever their status; points fall back to the run's own
    // points as "+N" when runPoints returns null.
    AnTaskCard(
        title = run.title,
        sub = sub,
        art = anTaskArt(run.title),
        tone = if (run.open) AnTone.LAVENDER else runTone(lwStatus(run)),
        points = runPoints(run) ?: "+${run.points}",
        done = lwStatus(run) == LwRunStatus.DONE,
        // An open run gets "hand in" and "drop" buttons; dropping shows the task's penalty.
        actions = if (run.open) ({
            // The penalty comes from the task definition; a missing definition or null penalty
            // counts as 0 and the label stays "Drop", while a penalty of 4 reads "Drop −4".
            val task = s.task(run.taskId)
            val maxPen = task?.penalty ?: 0
            Row(horizontalArrangement = Arrangement.spacedBy(20.np), verticalAlignment = Alignment.Top) {
                AnButton(tr("Сдать", "Hand in", "Entregar"), AnTone.PAPER, Modifier.weight(1f)) { onRun(run) }
                AnButton(
                    tr("Бросить", "Drop", "Dejar") + if (maxPen > 0) " −$maxPen" else "",
                    AnTone.PEACH, Modifier.weight(1f),
                ) { onAbandon(run) }
            }
        }) else null,
    )
}

/**
 * Board card body, declared on BoxScope so it is called inside a Box-scoped parent, here the
 * AnPanel content in AnimeTasks; it shows art, title, take time, any pending bid and the gold
 * points chip, then the take and bid buttons.
 */
@Composable
private fun BoxScope.anBoardCardContent(
    task: TaskDef, bid: Int?, gender: String, canTake: Boolean,
    onTake: (TaskDef) -> Unit, onBid: (TaskDef) -> Unit,
) {
    Column(Modifier.padding(36.np), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = painterResource(anTaskArt(task.title)),
                contentDescription = null,
                modifier = Modifier.size(200.np),
            )
            Column(Modifier.weight(1f).padding(start = 26.np, end = 12.np)) {
                AnHand(task.title, size = 54, color = An.ink, maxLines = 2, shadow = false)
                // The subtitle joins the take window from hours(task.takeHours) and, for photo
                // tasks, a photo tag with " · "; listOfNotNull drops the tag when no photo is
                // needed.
                AnText(
                    listOfNotNull(
                        tr("на ${hours(task.takeHours)}", "${hours(task.takeHours)}", "${hours(task.takeHours)}"),
                        if (task.photo) tr("с фото", "photo", "foto") else null,
                    ).joinToString(" · "),
                    size = 30, color = An.inkMuted, maxLines = 1,
                )
                // The pending-bid line appears only when a bid exists, with the verb form chosen
                // by byGender for the Russian text.
                if (bid != null) {
                    val g = byGender(gender, "предложил", "предложила", "предложил(а)")
                    AnText(
                        tr(
                            "Ты $g $bid — ждём ответа",
                            "You offered $bid — waiting",
                            "Ofreciste $bid: esperando",
                        ),
                        size = 28, color = An.inkMuted, maxLines = 2,
                    )
                }
            }
            AnChip("+${task.points}", AnTone.GOLD)
        }
        Spacer(Modifier.height(28.np))
        Row(horizontalArrangement = Arrangement.spacedBy(20.np), verticalAlignment = Alignment.Top) {
            // Only taking is gated by canTake; "My price" stays enabled even when the taken-jobs
            // limit is reached.
            AnButton(
                text = tr("Хочу попробовать", "I'll try it", "Lo intento"),
                tone = AnTone.PAPER,
                modifier = Modifier.weight(1.4f),
                enabled = canTake,
                onClick = { onTake(task) },
            )
            AnButton(
                text = tr("Своя цена", "My price", "Mi precio"),
                tone = AnTone.GOLD,
                modifier = Modifier.weight(1f),
                onClick = { onBid(task) },
            )
        }
    }
}

/**
 * Shown by AnimeTasks when duties, taken jobs and the board are all empty: the kid's celebrate
 * scene in a framed panel, a ribbon and a mint note.
 */
@Composable
fun AnAllDone(kid: Kid) {
    Column(modifier = Modifier.fillMaxWidth().padding(top = 40.np)) {
        // Crop fills the fixed 560np frame without letterboxing, and the padding after anFrame
        // insets the picture 10np inside the frame border.
        Image(
            painter = painterResource(anKidScene(kid, AnScene.CELEBRATE)),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.padding(horizontal = SIDE.np).fillMaxWidth().height(560.np).anFrame("panel-paper-frame", intArrayOf(30, 30, 30, 30)).padding(10.np)
        )
        AnRibbon(tr("Всё готово!", "All done!", "¡Todo listo!"), 96, Modifier.padding(top = 40.np, start = SIDE.np))
        AnNote(tr("На сегодня заданий нет. Можно отдыхать!", "Nothing left for today. Time to rest!", "Hoy no hay tareas. ¡A descansar!"), AnTone.MINT, "check", Modifier.padding(top = 20.np))
    }
}

// Arranges rewards into rows of up to two cells each; each cell is supplied by
// the caller. A lone last item gets a spacer so it keeps half the row width.
@Composable
private fun AnGrid(items: List<Reward>, cell: @Composable (Reward, Int, Modifier) -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = SIDE.np),
        verticalArrangement = Arrangement.spacedBy(28.np),
        horizontalAlignment = Alignment.Start,
    ) {
        // chunked(2) yields rows of one or two rewards; each row takes IntrinsicSize.Max height
        // and the cells fillMaxSize, so both cards in a row stretch to the taller one.
        items.chunked(2).forEachIndexed { rowIndex, row ->
            Row(
                modifier = Modifier.height(IntrinsicSize.Max),
                horizontalArrangement = Arrangement.spacedBy(28.np),
                verticalAlignment = Alignment.Top,
            ) {
                // The index counts across rows, so five rewards get indexes 0 to 4 with the fifth
                // alone in the third row; callers use it to pick a tone per card.
                row.forEachIndexed { column, reward -> cell(reward, rowIndex * 2 + column, Modifier.weight(1f).fillMaxSize()) }
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

// Anime — карточка награды: арт + название (рукописное) + «сегодняшняя» цена + теги + действие
// «выбрать» либо причина, почему сейчас нельзя, и (если есть цель) прогресс с кнопкой «копить».

@Composable
private fun AnRewardCard(
    r: Reward, tone: AnTone, why: String?, goal: Boolean, balance: Int, modifier: Modifier,
    onBuy: () -> Unit, onGoal: (() -> Unit)?,
) {
    AnPanel(tone, modifier) {
        Column(Modifier.padding(all = 30.np), verticalArrangement = Arrangement.Top) {
            // A blocked reward (why not null) is faded to 55% opacity; it is also drawn in grey
            // only when there is no goal callback, i.e. it cannot be saved for either.
            Image(
                painterResource(anRewardArt(r)), null,
                modifier = Modifier.align(Alignment.CenterHorizontally).size(210.np)
                    .alpha(if (why != null) 0.55f else 1f),
                colorFilter = if (why != null && onGoal == null) Gray else null,
            )
            // The 108np minimum height keeps the price chip from moving up under a short title, so
            // chips in one grid row stay level.
            AnHand(r.label(), 50, An.ink,
                Modifier.padding(top = 16.np).heightIn(min = 108.np), maxLines = 2, shadow = false)
            AnChip(
                tr("${r.priceNow} баллов", "${r.priceNow} points", "${r.priceNow} puntos"),
                AnTone.GOLD, "star", Modifier.padding(vertical = 12.np),
            )
            // Строка тегов: подсказка к награде плюс правила для ребёнка; пустые части пропускаются.
            val tag = listOf(r.hint(), childRules(r)).filter { it.isNotBlank() }
                .joinToString(" · ").takeIf { it.isNotBlank() }
            if (tag != null) AnText(tag, 26, An.inkMuted, maxLines = 2)
            // The weighted spacer takes any spare height, pushing the button or the reason to the
            // bottom when AnGrid stretches the card to match its row partner.
            Spacer(Modifier.weight(1f))
            // why == null means the reward can be chosen now; otherwise the reason replaces the
            // "Choose" button.
            if (why == null) {
                AnButton(tr("Выбрать", "Choose", "Elegir"), AnTone.PAPER,
                    Modifier.padding(top = 16.np).fillMaxWidth(), onClick = onBuy)
            } else {
                AnText(why, 26, An.inkMuted, Modifier.padding(top = 12.np), maxLines = 2)
                // Цель: прогресс баланса к цене и кнопка «Копить» (или «Копишь», если цель уже выбрана).
                onGoal?.let { g ->
                    AnProgress(balance.toFloat() / r.priceNow.coerceAtLeast(1), tone,
                        Modifier.padding(vertical = 14.np))
                    // With a balance of 45 and a price of 90 the bar above shows 0.5; the button
                    // reads "Saving ☆" in gold when this reward is already the goal, and "Save up"
                    // in paper otherwise.
                    AnButton(
                        tr(if (goal) "Копишь ☆" else "Копить",
                           if (goal) "Saving ☆" else "Save up",
                           if (goal) "Ahorras ☆" else "Ahorrar"),
                        if (goal) AnTone.GOLD else AnTone.PAPER, Modifier.fillMaxWidth(), icon = "lock", onClick = g)
                }
            }
        }
    }
}

@Composable
private fun AnPurchase(r: Redemption, today: String) {
    // The cancel action is read from the LocalCancelRequest composition local instead of being
    // passed as a parameter.
    val cancel = LocalCancelRequest.current
    // Date label: today, yesterday, or "dd.MM" taken from the ISO date
    val date = when {
        r.date == today -> tr("сегодня", "today", "hoy")
        // runCatching guards LocalDate.parse: if today is not an ISO date the result is null, and
        // this branch does not match.
        r.date == runCatching { LocalDate.parse(today).minusDays(1).toString() }.getOrNull() -> tr("вчера", "yesterday", "ayer")
        // For a "yyyy-MM-dd" string, characters 8–9 are the day and 5–6 the month, giving "dd.MM";
        // a shorter string gets an empty label, which the filter below drops.
        r.date.length >= 10 -> "${r.date.substring(8, 10)}.${r.date.substring(5, 7)}"
        else -> ""
    }
    val pending = r.status == "pending"
    // Pending rows get the gold frame and a cancel button; all other statuses use the paper frame
    // and have no action.
    Row(Modifier.padding(horizontal = SIDE.np, vertical = 10.np).fillMaxWidth().heightIn(min = 170.np).anFrame(if (pending) "menu-row-gold-frame" else "menu-row-paper-frame").padding(horizontal = 34.np, vertical = 20.np), verticalAlignment = Alignment.CenterVertically) {
        AnIcon(if (r.isRequest) "phone" else "shop", 60)
        Column(Modifier.weight(1f).padding(start = 26.np), Arrangement.Top) {
            AnHand(r.label(), 46, An.ink)
            // Blank parts are dropped before joining, so a missing status or date leaves no stray
            // " · ".
            AnText(listOf(r.statusText(), date).filter { it.isNotBlank() }.joinToString(" · "), 28, color = An.inkMuted, maxLines = 1)
        }
        if (pending) {
            // remember keyed on cancel and r keeps one lambda across recompositions, so AnButton
            // sees the same onClick until either key changes.
            val onCancel = remember(cancel, r) { { cancel(r) } }
            AnButton(tr("Отменить", "Cancel", "Cancelar"), AnTone.PEACH, modifier = Modifier.width(300.np), onClick = onCancel)
        }
    }
}

@Composable
private fun AnCelebration(text: String, onClose: () -> Unit) {
    // A 92% gold backdrop covers the whole screen behind the text card, which is capped at 1600np
    // wide.
    Box(Modifier.fillMaxSize().background(An.gold.copy(alpha = 0.92f)), Alignment.Center) {
        Box(Modifier.widthIn(max = 1600.np).heightIn(min = 520.np).anFrame("text-card-gold-frame").padding(horizontal = 84.np, vertical = 70.np), Alignment.Center) {
            AnHand(text, 72, color = An.ink, align = TextAlign.Center)
        }
    }
    // LaunchedEffect(Unit) starts once when the overlay enters composition and calls onClose after
    // five seconds; if the overlay leaves composition first, the coroutine is cancelled and
    // onClose is not called.
    LaunchedEffect(Unit) { delay(5000L); onClose() }
}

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
    // all toggles between three and twenty ledger rows and is saveable, so an expanded history
    // stays expanded across recreation.
    var all by rememberSaveable { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        ChildTop(onParent)
        AnHero(
            scene = anKidScene(kid, AnScene.PROFILE),
            title = tr("Твой профиль", "Your profile", "Tu perfil"),
            headline = kid.name.ifEmpty { tr("Это ты", "You", "Tú") },
            hint = tr("Любопытство — уже хороший старт.", "Curiosity is a great start.", "La curiosidad ya es un buen comienzo."),
            badge = { AnIcon("star", 46) },
            trailing = { AnPoints(s.balance) },
        )
        AnPanel(AnTone.LAVENDER, Modifier.padding(start = SIDE.np, top = 40.np, end = SIDE.np).fillMaxWidth()) {
            AnimeProfileUsage(frac, s, used, left)
        }
        Section(tr("Маленькие достижения", "Small wins", "Pequeños logros"))
        // The row takes IntrinsicSize.Max height and both tiles fillMaxSize, so the two stat tiles
        // share the taller one's height.
        Row(Modifier.padding(horizontal = SIDE.np).height(IntrinsicSize.Max),
            horizontalArrangement = Arrangement.spacedBy(28.np), verticalAlignment = Alignment.Top) {
            AnStatTile("${s.earned}", tr("баллов получено", "points earned", "puntos ganados"), art = R.drawable.an_sg_1e92b054, tone = AnTone.LAVENDER, modifier = Modifier.weight(1f).fillMaxSize())
            AnStatTile("${s.spent}", tr("баллов потрачено", "points spent", "puntos gastados"), art = R.drawable.an_sg_7509700e, tone = AnTone.PEACH, modifier = Modifier.weight(1f).fillMaxSize())
        }
        // points history; past three entries the longer log (up to 20) hides behind "All"
        if (s.ledger.isNotEmpty()) {
            // Takes the first three entries, or up to twenty when expanded, in the order the
            // ledger already has.
            val recent = s.ledger.take(if (all) 20 else 3)
            // The toggle action appears only with more than three entries; it flips all, switching
            // the label between "All" and "Less".
            Section(tr("История баллов", "Points history", "Historial de puntos"),
                action = if (s.ledger.size > 3) (if (all) tr("Свернуть", "Less", "Menos") else tr("Все", "All", "Todo")) else null,
                onAction = { all = !all })
            for (e in recent) {
                // A delta of zero is not a plus: it gets the peach frame, the shop icon and prints
                // as "−0".
                val plus = e.delta > 0
                Row(
                    Modifier.padding(horizontal = SIDE.np, vertical = 8.np).fillMaxWidth().heightIn(min = 150.np)
                        .anFrame(if (plus) "menu-row-mint-frame" else "menu-row-peach-frame")
                        .padding(horizontal = 34.np, vertical = 16.np),
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
                ) {
                    AnIcon(if (plus) "plus" else "shop", 46)
                    AnText(e.reason, 30, An.ink, Modifier.weight(1f).padding(start = 24.np), maxLines = 2)
                    // The sign and the absolute value are printed apart, using the minus sign
                    // character, so a delta of −15 reads "−15" and 20 reads "+20".
                    AnHand((if (plus) "+" else "−") + (if (plus) e.delta else -e.delta), 56, An.ink, Modifier.padding(horizontal = 16.np), shadow = false)
                    AnText(whenText(e.at), 24, An.inkMuted, Modifier.width(150.np), maxLines = 2)
                }
            }
        }
        Section(tr("Настроить под себя", "Make it yours", "A tu manera"))
        // An empty avatar key is passed as null, so CartoonAvatar gets either a real key or none,
        // alongside the kid's picture.
        AnMenuRow(tr("Аватары", "Avatars", "Avatares"), tr("Найди своего персонажа", "Find your character", "Encuentra tu personaje"), tone = AnTone.PAPER,
            onClick = onAvatar,
            lead = { CartoonAvatar(kid.avatar.ifEmpty { null }, size = 100.np, photo = kid.picture) })
        AnMenuRow(tr("Оформление", "Appearance", "Apariencia"), tr("Городской бит", "City beat", "Ritmo urbano"), tone = AnTone.LAVENDER, onClick = onTheme, lead = imageLambda)
        AnMenuRow(tr("Режим родителя", "Parent mode", "Modo padres"), tr("Для мамы или папы, по PIN", "For a parent, with a PIN", "Para tus padres, con PIN"), tone = AnTone.MINT, onClick = onParent, lead = imageIconLambda)
        Spacer(Modifier.height(50.np))
    }
}

// Panel body on the anime profile: phone time used today, the point balance,
// a progress bar of the remaining share and the time left.
@Composable
private fun AnimeProfileUsage(frac: Float, s: TasksState, used: String, left: String) {
    // Used time and the balance share the top row; the bar and the time left sit below.
    Column(Modifier.padding(40.np)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                AnText(tr("Сегодня в телефоне", "On the phone today", "Hoy con el teléfono"), 32, An.inkMuted, maxLines = 1)
                AnHand(used, 72, An.ink, shadow = false)
            }
            AnPoints(s.balance)
        }
        Spacer(Modifier.height(24.np))
        // The bar is filled to 1 − frac, next to the "Left" label: frac 0.25 fills three quarters.
        AnProgress(1f - frac, AnTone.MINT)
        Row(Modifier.padding(top = 14.np)) {
            AnText(tr("Осталось", "Left", "Queda"), 30, An.inkMuted, Modifier.weight(1f), maxLines = 1)
            AnText(left, 30, An.inkMuted, maxLines = 1)
        }
    }
}

/**
 * Stat tile with its art on top, then the value and its label below, each kept to one line.
 */
@Composable
private fun AnStatTile(value: String, label: String, art: Int, tone: AnTone, modifier: Modifier) {
    // The tile uses the size its caller gives; in AnimeProfile that is a weighted share of an
    // intrinsic-height row.
    AnPanel(tone, modifier) {
        Column {
            Image(painterResource(art), null, Modifier.size(160.np))
            AnText(value, 44, An.ink, maxLines = 1)
            AnText(label, 26, An.inkMuted, maxLines = 1)
        }
    }
}

// AnMenuRow: a tappable menu row with a leading slot, a title, an optional
// subtitle and a chevron shown when the row can be clicked.
@Composable
fun AnMenuRow(
    title: String,
    sub: String?,
    tone: AnTone,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    lead: @Composable () -> Unit,
) {
    // The frame name is built from tone.key, so the row's frame follows its tone; the dots pattern
    // is drawn over the frame at 0.12 opacity.
    val frameMod = modifier
        .padding(horizontal = SIDE.np, vertical = 12.np)
        .fillMaxWidth()
        .heightIn(min = 200.np)
        .anFrame("menu-row-${tone.key}-frame")
        .anDots(0.12f, 10.np)
    // clickable is added after the frame and before the inner padding, so the whole framed area,
    // padding included, reacts to taps; without onClick the row is inert and shows no chevron.
    val clickMod = if (onClick != null) frameMod.clickable(onClick = onClick) else frameMod
    Row(
        modifier = clickMod.padding(horizontal = 40.np, vertical = 24.np),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The lead slot is a fixed 110np box with its content centred, so rows line up whatever
        // each lead draws.
        Box(Modifier.size(110.np), contentAlignment = Alignment.Center) { lead() }
        Column(Modifier.weight(1f).padding(start = 28.np)) {
            AnHand(title, size = 54, color = tone.onTone, maxLines = 2, shadow = false)
            if (sub != null) {
                AnText(sub, size = 28, color = tone.onTone.copy(alpha = 0.75f), maxLines = 2)
            }
        }
        if (onClick != null) AnIcon("chevron", size = 50, tint = tone.onTone)
    }
}

@Composable
fun AnimeChildNav(
    selected: Int, kidAvatar: String?, gender: String?,
    photo: ImageBitmap? = null, onSelect: (Int) -> Unit,
) {
    // The list order defines the indexes passed in selected and sent to onSelect: 0 home, 1 tasks,
    // 2 shop, 3 profile.
    val items = listOf(
        "home" to tr("Главная", "Home", "Inicio"),
        "tasks" to tr("Задания", "Tasks", "Tareas"),
        "shop" to tr("Магазин", "Shop", "Tienda"),
        "profile" to tr("Профиль", "Profile", "Perfil"),
    )
    Column(
        Modifier.fillMaxWidth().background(An.night),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 3px "solid paper" hairline at top — separates nav from content.
        Box(Modifier.fillMaxWidth().height(3.np).background(An.paper.copy(alpha = 0.85f)))

        // Row of equally weighted nav cells.
        Row(
            Modifier.fillMaxWidth().height(215.np)
                .padding(horizontal = 11.np, vertical = 12.np),
            horizontalArrangement = Arrangement.spacedBy(8.np),
            verticalAlignment = Alignment.Top,
        ) {
            // Each cell takes weight(1f) and the full row height, so the four cells share the
            // width equally.
            items.forEachIndexed { i, (key, label) ->
                val active = i == selected
                // Framed, clickable cell: icon area, ink bar, label.
                Column(
                    Modifier.weight(1f).fillMaxSize()
                        .anFrame(if (active) "label-mint" else "label-paper", intArrayOf(36, 24, 36, 24))
                        .clickable { onSelect(i) }.semantics { contentDescription = label },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The icon box takes all height left after the ink bar and the label.
                    Box(
                        Modifier.weight(1f).fillMaxWidth().padding(top = 8.np),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Icon source, by key:
                        //   profile → night-kid portrait, or CartoonAvatar when
                        //     a photo or an avatar key is present;
                        //   otherwise → drawable "an_nav_nav_<key>_<active|inactive>"
                        //     (profile falls back to profile_female / profile_male).
                        if (key == "profile" && photo == null && isNightKid(kidAvatar)) {
                            // The portrait is cropped into a 120np square with the bias near the
                            // top, so the upper part of the picture stays in view.
                            Image(
                                painterResource(anPortraitRes(kidAvatar)),
                                null,
                                Modifier.size(120.np),
                                alignment = BiasAlignment(0f, -0.8f),
                                contentScale = ContentScale.Crop,
                            )
                        } else if (key == "profile" && (photo != null || !kidAvatar.isNullOrEmpty())) {
                            // A photo wins over the avatar key here; an empty key is passed as
                            // null.
                            CartoonAvatar(kidAvatar?.takeIf { it.isNotEmpty() }, size = 120.np, photo = photo)
                        } else {
                            // A gender of "f" picks the female profile icon; any other value, null
                            // included, picks the male one.
                            val iconKey = if (key == "profile") {
                                if (gender == "f") "profile_female" else "profile_male"
                            } else key
                            val ctx = LocalContext.current
                            val resId = remember(iconKey, active) {
                                val suffix = if (active) "active" else "inactive"
                                // getIdentifier looks the drawable up by name at runtime: key
                                // "tasks" while active gives "an_nav_nav_tasks_active". remember
                                // keyed on iconKey and active avoids repeating the lookup on every
                                // recomposition.
                                ctx.resources.getIdentifier("an_nav_nav_${iconKey}_$suffix", "drawable", ctx.packageName)
                            }
                            // getIdentifier returns 0 when no drawable has that name; the icon
                            // area then stays empty instead of calling painterResource with an
                            // invalid id.
                            if (resId != 0) {
                                Image(
                                    painterResource(resId),
                                    null,
                                    Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Fit,
                                )
                            }
                        }
                    }

                    // Ink bar between the icon and the label.
                    Box(Modifier.fillMaxWidth().height(4.np).background(An.ink))

                    // softWrap = false keeps each label on one line inside its narrow cell.
                    AnHand(
                        label, size = 36, color = An.ink,
                        modifier = Modifier
                            .padding(top = 6.np, bottom = 14.np),
                        align = TextAlign.Center,
                        softWrap = false,
                    )
                }
            }
        }
    }
}

// The child's reward shop: rewards, time allowance, recent purchases and a help note.
@Composable
fun AnimeShop(prefs: ControlSettings, kid: Kid, s: TasksState, onParent: () -> Unit, onBuy: (Reward) -> Unit, onGoal: (Reward) -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        ChildTop(onParent)
        AnHero(anKidScene(kid, AnScene.SHOP), tr("Магазин", "Shop", "Tienda"), tr("Небольшие радости. Твой выбор.", "Little joys. Your choice.", "Pequeñas alegrías. Tú eliges."),
            tr("Копи баллы и выбирай, что нравится.", "Save points and pick what you like.", "Ahorra puntos y elige lo que te gusta."),
            badge = rewardsChipLambda,
            trailing = { AnPoints(s.balance) })
        // The weekly-reset warning appears only when the config enables it, before any reward
        // section.
        if (s.config.weeklyReset) AnNote(weeklyResetText(), AnTone.PEACH, "warning", Modifier.padding(top = 30.np))
        // Rewards are split by isTime into a general grid and a time-and-access grid, each shown
        // only when it has entries.
        val rewards = s.rewards.filter { !it.isTime }
        if (rewards.isNotEmpty()) {
            Section(tr("Твои награды", "Your rewards", "Tus premios"))
            // Each general reward gets a goal callback, so a blocked one stays in colour and
            // offers "Save up"; its tone comes from anToneFor with the grid index.
            AnGrid(rewards) { r, i, m -> AnRewardCard(r, anToneFor(i), blocker(prefs, s, r), s.goalRewardId == r.id, s.balance, m, onBuy = { onBuy(r) }, onGoal = { onGoal(r) }) }
        }
        val times = s.rewards.filter { it.isTime }
        if (times.isNotEmpty()) {
            Section(tr("Время и доступ", "Time and access", "Tiempo y acceso"))
            // The cap note appears only with a positive timeCapMin; the minutes left are turned
            // into milliseconds for formatDuration, so 30 minutes become 1_800_000.
            if (s.config.timeCapMin > 0) {
                val left = s.timeLeftToBuy
                AnNote(if (left > 0) tr("Сегодня можно купить ещё ${formatDuration(left * 60_000L)} времени", "You can buy ${formatDuration(left * 60_000L)} more time today", "Hoy puedes comprar ${formatDuration(left * 60_000L)} más") else tr("Время за баллы на сегодня уже куплено", "You've bought all the time allowed today", "Ya compraste todo el tiempo de hoy"), AnTone.PAPER, "clock")
            }
            // Time rewards get onGoal = null: they cannot become a goal, and when blocked they are
            // drawn in grey; bedtime rewards are MINT and the rest LAVENDER.
            AnGrid(times) { r, i, m -> AnRewardCard(r, if (r.kind == "bedtime") AnTone.MINT else AnTone.LAVENDER, blocker(prefs, s, r), s.goalRewardId == r.id, s.balance, m, onBuy = { onBuy(r) }, onGoal = null) }
        }
        // Only the first ten redemptions are listed, in the order TasksState keeps them.
        val mine = s.redemptions.take(10)
        if (mine.isNotEmpty()) {
            Section(tr("Мои покупки и запросы", "My purchases and requests", "Mis compras y peticiones"))
            // s.today is passed so each row can label its date as today, yesterday or day and
            // month.
            mine.forEach { AnPurchase(it, s.today) }
        }
        Section(tr("Как это работает", "How it works", "Cómo funciona"))
        AnNote(tr("Выбери награду, отправь запрос и дождись подтверждения родителя.", "Pick a reward, send a request and wait for a parent to confirm.", "Elige un premio, envía la petición y espera a que tus padres lo confirmen."), AnTone.PEACH, "shop")
        Spacer(Modifier.height(50.np))
    }
}
