package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.telvenix.R
import com.telvenix.data.ControlSettings
import com.telvenix.data.Prefs
import com.telvenix.logic.TrustedClock
import com.telvenix.logic.formatClock
import com.telvenix.logic.tr
import com.telvenix.remote.TaskRun
import com.telvenix.remote.TasksState

/** Главный экран ребёнка: приветствие, баланс, цель, дела на сегодня, подработка и кнопки. */
@Composable
fun AnimeHome(prefs: ControlSettings, kid: Kid, s: TasksState, left: String, leftSub: String?,
              frac: Float, onRun: (TaskRun) -> Unit, onShop: () -> Unit, onTasks: () -> Unit,
              onAskTime: () -> Unit, onParent: () -> Unit, onProfile: () -> Unit) {
  Column(Modifier.fillMaxWidth()) {
    ChildTop(onParent)
    // Баланс — прямо в шапке, по нажатию открывает магазин.
    AnHero(anKidScene(kid, AnScene.HOME), tr("Городской бит", "City beat", "Ritmo urbano"),
      tr("Привет, " + kid.name.ifEmpty { "это ты" }, "Hi, " + kid.name.ifEmpty { "you" }, "¡Hola, ${kid.name.ifEmpty { "tú" }}!"),
      tr("Твой день, твой ритм. Начнём с малого?", "Your day, your rhythm. Start small?", "Tu día, tu ritmo. ¿Empezamos poco a poco?"),
      pose = R.drawable.an_pe_4593d4b9,
      leading = {},
      trailing = { Box(Modifier.clickable(onClick = onShop), contentAlignment = Alignment.TopStart) { AnPoints(s.balance) } })

    // Parent pause — отдельная карточка сверху.
    if (prefs is Prefs) Box(Modifier.padding(horizontal = 40.np), contentAlignment = Alignment.TopStart) {
      // Only a Prefs instance gets the pause card. Other ControlSettings show nothing here.
      ParentPauseCard(prefs)
    }
    AnPanel(AnTone.MINT, Modifier.padding(start = 55.np, end = 55.np, top = 40.np).fillMaxWidth().height(380.np)) {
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
      AnPanel(AnTone.GOLD, Modifier.padding(horizontal = 55.np).fillMaxWidth(), onClick = onShop) {
        Row(Modifier.padding(30.np).let { mod -> Modifier.then(mod) }, verticalAlignment = Alignment.CenterVertically) {
          Image(painterResource(anRewardArt(goal)), null, Modifier.size(180.np))
          Column(Modifier.weight(1f).padding(start = 28.np)) {
            AnHand(goal.label(), 52, An.ink, maxLines = 2, shadow = false)
            Spacer(Modifier.height(18.np))
            // The divisor is forced to at least 1 so a zero price cannot divide by zero. The
            // fraction is not capped here: balance 30 at price 120 gives 0.25, and balance 150
            // gives 1.25.
            AnProgress(s.balance.toFloat() / goal.priceNow.coerceAtLeast(1), AnTone.GOLD)
            Spacer(Modifier.height(10.np))
            // The shown balance is capped at the price, so balance 150 at price 120 reads "120 /
            // 120".
            AnText("${minOf(s.balance, goal.priceNow)} / ${goal.priceNow}", 30, An.inkMuted, maxLines = 1)
          }
        }
      }
    }

    // Submitted duties count as done along with approved ones, so 2 approved plus 1 submitted out
    // of 5 shows "3/5".
    val doneDuties = s.todayDuties.count { it.status == "approved" || it.status == "submitted" }
    // The "done/total" suffix is added only when there are duties, so an empty day never shows
    // "0/0".
    Section(tr("Мои дела", "My tasks", "Mis tareas") + if (s.todayDuties.isNotEmpty()) " · $doneDuties/${s.todayDuties.size}" else "",
            tr("Все задания", "All tasks", "Todas"), onTasks)
    if (s.todayDuties.isEmpty()) AnNote(tr("Сегодня обязательных заданий нет.",
      "No required tasks today.", "Hoy no hay tareas obligatorias."))
    s.todayDuties.forEach { run ->
      val st = lwStatus(run)
      val def = s.task(run.taskId)
      val photo = def?.photo == true
      // The card is clickable only while the run is open. A task id with no matching definition
      // counts as no photo.
      AnTaskCard(title = run.title,
        sub = lwRunSubtitle(run, photo).first,
        art = anTaskArt(run.title), tone = runTone(st), trailing = runPoints(run),
        done = st == LwRunStatus.DONE,
        onClick = if (run.open) { { onRun(run) } } else null,
        due = st == LwRunStatus.OPEN, mini = photo && st == LwRunStatus.OPEN)
    }
    // Подработка — одна карточка: сначала взятая, потом первая с доски.
    val job: Pair<String, Int>? = s.takenOffers.firstOrNull { it.open }?.let { it.title to it.points }
      ?: s.board.firstOrNull()?.let { it.title to it.points }
    // An open taken offer wins over the board. With neither, the whole extra-job section is
    // skipped.
    job?.let { (title, pts) ->
      Section(tr("Подработка", "Extra job", "Trabajo extra"))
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
      // The bubble appears only when the schedule is on and its start and end differ. It names the
      // end minute, toMin, as a clock time.
      AnBubble(tr("В $at — время выдохнуть. Сон тоже помогает расти.",
        "At $at it's time to unwind. Sleep helps you grow too.",
        "A las $at, hora de relajarse. Dormir también ayuda a crecer."),
        "moon", Modifier.padding(top = 16.np))
    }
    Row(Modifier.padding(start = 55.np, end = 55.np, top = 40.np),
        horizontalArrangement = Arrangement.spacedBy(32.np), verticalAlignment = Alignment.Top) {
      AnButton(tr("Мой ритм", "My rhythm", "Mi ritmo"), AnTone.PAPER, Modifier.weight(1f),
        icon = "drawn_chart", onClick = onProfile)
      // The button uses the same pending-time-request test as the bubble above, so a second
      // request cannot be sent while one is waiting.
      AnButton(tr("Ещё время", "More time", "Más tiempo"), AnTone.PAPER, Modifier.weight(1f),
        enabled = s.redemptions.none { it.isTimeRequest && it.status == "pending" }, icon = "plus",
        onClick = onAskTime)
    }
    Spacer(Modifier.height(50.np))
  }
}
