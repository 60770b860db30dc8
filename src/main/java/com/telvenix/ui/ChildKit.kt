/*
 * Converts task runs, rewards, child records and usage statistics into short texts and small
 * composables for the child's and the parent's screens. Most functions are plain mappers that pass
 * each text through tr with Russian, English and Spanish variants. Calendar days are taken in
 * TrustedClock's zone and compared with its today(), so 'today', 'tomorrow' and the stats day
 * offsets follow that clock; only ago reads System.currentTimeMillis. The composables read
 * LocalAppColors for colours and LocalCancelRequest for cancelling, which the child's cabinet must
 * provide or the cancel buttons do nothing.
 */
package com.telvenix.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telvenix.data.ControlSettings
import com.telvenix.data.Prefs
import com.telvenix.data.SchoolUsage
import com.telvenix.logic.Lang
import com.telvenix.logic.TrustedClock
import com.telvenix.logic.formatClock
import com.telvenix.logic.formatDuration
import com.telvenix.logic.liftedText
import com.telvenix.logic.tr
import com.telvenix.remote.ApiException
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyRepository
import com.telvenix.remote.Redemption
import com.telvenix.remote.Reward
import com.telvenix.remote.TaskRun
import com.telvenix.remote.TasksState
import com.telvenix.remote.clockAt
import com.telvenix.remote.durationShort
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeFormatter

/*
 * ChildKit — helpers that the screens of several styles share: task and reward texts, the
 * parent's view of a child (status, stats, photo menu) and small cards of the child's cabinet.
 */

// ── Дела ребёнка ──────────────────────────────────────────────

/** Состояние дела словами (со строчной буквы) и его цвет; у открытого дела цвета нет. */
fun runStatus(run: TaskRun): Pair<String, Color?> = when {
    // Branch order decides the label, and the first match wins. A returned run is flagged before
    // anything else, even if it is also open. An open run with a positive deadline shows that
    // deadline ('by 18:00', no colour) instead of 'taken' or 'to do'. Any status not matched
    // below, including an unknown one, falls through to 'not done' in the bad colour.
    run.status == "returned" -> tr("вернули на доработку", "sent back to redo", "devuelta para rehacer") to TaskColors.bad
    run.open && run.deadline > 0 -> tr("до ${whenText(run.deadline)}", "by ${whenText(run.deadline)}", "hasta ${whenText(run.deadline)}") to null
    run.status == "taken" -> tr("взято", "taken", "cogida") to null
    // Reached only by open runs that have no positive deadline and whose status is not 'taken'.
    run.open -> tr("нужно сделать", "to do", "por hacer") to null
    run.status == "submitted" -> tr("ждёт проверки", "waiting for a check", "esperando revisión") to TaskColors.waiting
    run.status == "approved" -> tr("принято", "approved", "aprobada") to TaskColors.done
    run.status == "cancelled" -> tr("отменено", "cancelled", "cancelada") to TaskColors.bad
    else -> tr("не сделано", "not done", "no hecha") to TaskColors.bad
}

/** Баллы дела: начисленные у принятого, обещанные у открытого и сданного; иначе null. */
fun runPoints(run: TaskRun): String? = when {
    // Zero or negative points give null rather than '+0'. An approved run shows awarded, while
    // open and submitted runs show the promised points field.
    run.status == "approved" -> run.awarded.takeIf { it > 0 }?.let { "+$it" }
    run.open || run.status == "submitted" -> run.points.takeIf { it > 0 }?.let { "+$it" }
    else -> null
}

/** Момент времени коротко: «18:00», «завтра 09:00», «вчера 20:15» или «12 мар. 18:00». */
fun whenText(ms: Long): String {
    // The date is taken in TrustedClock's zone and compared with TrustedClock.today(), so labels
    // follow that clock rather than the device's. Example: a deadline at 09:00 on the day after
    // today gives 'tomorrow 09:00'. A moment two or more days away gets a localized 'd MMM' date
    // prefix.
    val date = Instant.ofEpochMilli(ms).atZone(TrustedClock.zone()).toLocalDate()
    val today = TrustedClock.today()
    val at = clockAt(ms)
    return when (date) {
        today -> at
        today.plusDays(1) -> tr("завтра $at", "tomorrow $at", "mañana $at")
        today.minusDays(1) -> tr("вчера $at", "yesterday $at", "ayer $at")
        else -> date.format(DateTimeFormatter.ofPattern("d MMM", Lang.locale)) + " " + at
    }
}

/** Часы коротко: 24 → «1 дн», 3 → «3 ч». */
fun hours(h: Int): String = durationShort(h * 60)

/** Сколько времени прошло с момента [ms]. */
fun ago(ms: Long): String {
    // A zero or negative timestamp means no contact was ever recorded. Elapsed minutes are clamped
    // at zero, so a time slightly in the future reads 'just now'. Division truncates: 90 minutes →
    // 90/60 = 1 → '1 h ago', and 3000 minutes → 3000/1440 = 2 → '2 d ago'.
    if (ms <= 0) return tr("ещё не был в сети", "never seen", "nunca conectado")
    val min = ((System.currentTimeMillis() - ms) / 60_000).coerceAtLeast(0)
    return when {
        min < 1 -> tr("только что", "just now", "ahora mismo")
        min < 60 -> tr("$min мин назад", "$min min ago", "hace $min min")
        min < 24 * 60 -> tr("${min / 60} ч назад", "${min / 60} h ago", "hace ${min / 60} h")
        else -> tr("${min / 1440} дн назад", "${min / 1440} d ago", "hace ${min / 1440} d")
    }
}

// ── Магазин ───────────────────────────────────────────────────

/** Правила покупки награды одной строкой («2 в день · осталось 3»). */
fun childRules(r: Reward): String = r.rulesText()

/** Почему награду нельзя купить прямо сейчас; null — можно. */
fun blocker(prefs: ControlSettings, s: TasksState, r: Reward): String? {
    // The checks run in order and the first reason found is returned. First comes a non-null
    // limitText() from the reward, then the mode prerequisites, then today's buy allowance, and
    // the balance last. Example: balance 7, priceNow 10 and nothing else blocking returns the
    // 'need 3' text.
    r.limitText()?.let { return it }
    if (r.kind == Reward.MINUTES && !prefs.todayPlan.limitEnabled)
        return tr("сегодня нет лимита", "no limit today", "hoy no hay límite")
    if (r.kind == Reward.UNLOCK && prefs.blockedApps.isEmpty())
        return tr("закрытых приложений нет", "no blocked apps", "no hay apps bloqueadas")
    // Time rewards are capped by how many minutes can still be bought today. Asking for more than
    // timeLeftToBuy blocks the purchase even when the balance covers it.
    if (r.isTime && r.minutes > s.timeLeftToBuy)
        return tr("на сегодня время уже куплено", "today's time is bought", "el tiempo de hoy ya está comprado")
    if (s.balance < r.priceNow) {
        val n = r.priceNow - s.balance
        return tr("не хватает $n", "$n more points needed", "faltan $n puntos")
    }
    return null
}

/** Подпись о еженедельном обнулении баллов. */
fun weeklyResetText(): String =
    tr("Баллы обнуляются каждый понедельник — трать их на этой неделе",
        "Points reset every Monday — spend them this week",
        "Los puntos se reinician cada lunes: gástalos esta semana")

/** Отмена запроса ребёнка; задаёт кабинет ребёнка. */
val LocalCancelRequest = staticCompositionLocalOf<(Redemption) -> Unit> { {} }

/** Кнопки отмены для ждущих решения запросов из [requests]. */
@Composable
fun CancelRequests(requests: List<Redemption>) {
    // The callback comes from LocalCancelRequest, whose default does nothing. Without a provider
    // above, these buttons are inert. Only pending requests get a row; requests with any other
    // status are skipped.
    val cancel = LocalCancelRequest.current
    requests.filter { it.status == "pending" }.forEach { r ->
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Muted(r.label())
            Box(Modifier.weight(1f))
            AppTextButton({ cancel(r) }, danger = true) { Text(tr("Отменить", "Cancel", "Cancelar")) }
        }
    }
}

/** Карточка паузы, которую включил родитель: до какого времени сняты ограничения. */
@Composable
fun ParentPauseCard(prefs: Prefs) {
    // Nothing is drawn unless the parent pause flag is set. The end time shown comes from
    // pausedUntil through liftedText.
    if (!prefs.parentPauseActive) return
    val c = LocalAppColors.current
    Row(
        Modifier.fillMaxWidth().card(c).padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ModeIcon(AppIcons.pause, ModeColors.pause)
        Column {
            Text(tr("Родитель снял ограничения", "Your parent lifted the limits", "Tu padre o madre quitó los límites"),
                color = c.text, fontWeight = FontWeight.ExtraBold)
            Muted(liftedText(prefs.pausedUntil))
        }
    }
}

// ── Ребёнок на телефоне родителя ──────────────────────────────

/** Сколько решений ждут родителя по делам и наградам ребёнка. */
fun tasksPending(repo: FamilyRepository, child: ChildState): Int =
    (repo.children.value.firstOrNull { it.id == child.id } ?: child).tasksPending

/** Статус режима для строки списка: включён ли и что в нём задано. */
fun modeStatus(s: ControlSettings, mode: Mode): Pair<Boolean, String> = when (mode) {
    // The Boolean tells whether the mode is on, and the String is its one-line summary. The
    // internet and protection modes check the stronger state first, so internetOff wins over
    // cutInternetWhenRestricted and tamperLock wins over lockOnTamper.
    Mode.DAILY -> dailyStatus(s)
    Mode.SCHEDULE -> weekStatus(s, WeekField.SCHEDULE)
    Mode.LIMIT -> weekStatus(s, WeekField.LIMIT)
    Mode.SCHOOL -> schoolStatus(s.school)
    Mode.APPS -> if (s.blockedApps.isEmpty()) false to tr("Ничего не закрыто", "Nothing blocked", "Nada bloqueado")
        else true to tr("Закрыто: ${s.blockedApps.size}", "Blocked: ${s.blockedApps.size}", "Bloqueadas: ${s.blockedApps.size}")
    Mode.INTERNET -> when {
        s.internetOff -> true to tr("Интернет выключен", "Internet off", "Internet desactivado")
        s.cutInternetWhenRestricted -> true to tr("Выключается вместе с ограничениями", "Off while limits apply", "Se corta con los límites")
        else -> false to tr("Не ограничен", "Not limited", "Sin límite")
    }
    Mode.PAUSE -> if (s.isPaused) true to liftedText(s.pausedUntil) else false to tr("Выключена", "Off", "Desactivada")
    Mode.PROTECT -> when {
        s.tamperLock -> true to tr("Телефон заблокирован", "Phone locked", "Teléfono bloqueado")
        s.lockOnTamper -> true to tr("Включена", "On", "Activada")
        else -> false to tr("Выключена", "Off", "Desactivada")
    }
}

/** Возраст по дате рождения (или году); null, если ни того ни другого нет. */
fun ageText(birthDate: String, birthYear: Int): String? {
    // A parsed birth date gives the age in full years through Period. Otherwise the age is today's
    // year minus birthYear. The result is null when the date does not parse and birthYear is zero
    // or less.
    val today = TrustedClock.today()
    val years = birthDateOf(birthDate)?.let { Period.between(it, today).years }
        ?: birthYear.takeIf { it > 0 }?.let { today.year - it }
        ?: return null
    // Russian plural form: 11 to 14 in the last two digits take 'лет' before the last-digit rules
    // apply. Examples: 21 → 'год', 23 → 'года', 12 → 'лет', 25 → 'лет'.
    val ru = when {
        years % 100 in 11..14 -> "лет"
        years % 10 == 1 -> "год"
        years % 10 in 2..4 -> "года"
        else -> "лет"
    }
    return tr("$years $ru", if (years == 1) "1 year old" else "$years years old", if (years == 1) "1 año" else "$years años")
}

/** Год рождения из даты; [fallback], если дату не разобрать. */
fun birthYearOf(birthDate: String, fallback: Int): Int = birthDateOf(birthDate)?.year ?: fallback

/** Дата рождения: ISO «2015-03-14» или цифры маски «14032015» (с точками или без). */
private fun birthDateOf(s: String): LocalDate? = runCatching {
    // A dash selects ISO parsing. Otherwise the digits are read as day, month and year (DDMMYYYY):
    // '14.03.2015' → '14032015' → 2015-03-14. Fewer than eight digits or an impossible date
    // throws, and runCatching turns that into null.
    if ('-' in s) LocalDate.parse(s.trim())
    else s.filter { it.isDigit() }.let { d -> LocalDate.of(d.substring(4, 8).toInt(), d.substring(2, 4).toInt(), d.substring(0, 2).toInt()) }
}.getOrNull()

/** Ошибка привязки по коду — словами. */
fun pairErrorText(e: Throwable): String = when ((e as? ApiException)?.code) {
    // Only ApiException codes are mapped. Any other Throwable has a null code and falls to the
    // generic text with its message. Code 0 is worded as no connection to the server.
    0 -> tr("Нет связи с сервером", "No connection to the server", "Sin conexión con el servidor")
    404 -> tr("Код не найден — проверьте цифры", "Code not found — check the digits", "Código no encontrado: revisa los dígitos")
    410 -> tr("Код устарел — возьмите новый на телефоне родителя", "The code has expired — get a new one on the parent's phone", "El código caducó: pide uno nuevo en el teléfono de los padres")
    else -> tr("Не получилось: ${e.message}", "Didn't work: ${e.message}", "No funcionó: ${e.message}")
}

/** Меню фото ребёнка: поставить или убрать фото, открыть профиль. [content] получает «открыть меню». */
@Composable
fun ChildPhotoMenu(
    repo: FamilyRepository,
    child: ChildState,
    onProfile: () -> Unit,
    content: @Composable (open: () -> Unit) -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var open by remember { mutableStateOf(false) }
    // The failed flag is handed to pickChildAvatarPhoto as a state object. When it turns true, the
    // dialog at the end shows, and it stays until the user dismisses it.
    val failed = remember { mutableStateOf(false) }
    // A cancelled pick delivers null and does nothing. Otherwise the photo work runs in the
    // composition's coroutine scope and stores its result for this child through repo.setAvatar.
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch { pickChildAvatarPhoto({ repo.setAvatar(child.id, it) }, ctx, uri, failed) }
    }
    Box {
        // content receives a lambda that opens the menu. Every item closes the menu before it
        // acts.
        content { open = true }
        DropdownMenu(open, { open = false }) {
            DropdownMenuItem(
                text = { Text(tr("Поставить фото", "Set a photo", "Poner una foto")) },
                onClick = { open = false; pick.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
            )
            // The remove item appears only while the repository holds an avatar for this child.
            // Choosing it sets the avatar to null.
            if (repo.avatar(child.id) != null) DropdownMenuItem(
                text = { Row(content = CartoonAvatarsSingletons.removePhotoButton) },
                onClick = { open = false; repo.setAvatar(child.id, null) },
            )
            DropdownMenuItem(
                text = { Text(tr("Профиль: имя, пол, возраст", "Profile: name, gender, age", "Perfil: nombre, sexo, edad")) },
                onClick = { open = false; onProfile() },
            )
        }
    }
    if (failed.value) AppDialog(
        onDismissRequest = { failed.value = false },
        confirmButton = { AppTextButton({ failed.value = false }) { Text("OK") } },
        title = { Text(tr("Не получилось открыть фото", "Couldn't open the photo", "No se pudo abrir la foto")) },
        text = { Text(tr("Попробуйте другое фото.", "Try another photo.", "Prueba con otra foto.")) },
    )
}

// ── Статистика ────────────────────────────────────────────────

/** День статистики: [sel] — индекс в `child.week`, последний — сегодня. */
fun statsDay(child: ChildState, sel: Int): StatsDay {
    // sel counts from the start of week, and the last index is today, so the date is today minus
    // (last − sel) days. Example: a week of 7 entries and sel 4 → today minus 2 days. The stored
    // day record is looked up by that date's ISO string.
    val last = child.week.lastIndex
    val date = TrustedClock.today().minusDays((last - sel).toLong())
    val usage = child.days[date.toString()]
    val title = when (sel) {
        last -> tr("Сегодня", "Today", "Hoy")
        last - 1 -> tr("Вчера", "Yesterday", "Ayer")
        else -> date.format(DateTimeFormatter.ofPattern("EEE, d MMM", Lang.locale)).replaceFirstChar { it.uppercase() }
    }
    // For today, the live usageToday list is used when it is non-empty. Other days, or an empty
    // live list, fall back to the stored record's apps, or to an empty list.
    val apps = if (sel == last && child.usageToday.isNotEmpty()) child.usageToday else usage?.apps ?: emptyList()
    // The total prefers the week array's value, then the stored day's total, then 0. Apps are
    // sorted by their second component, largest first.
    return StatsDay(
        title = title,
        totalMs = child.week.getOrNull(sel) ?: usage?.totalMs ?: 0L,
        apps = apps.sortedByDescending { it.second },
        school = usage?.school,
        emptyText = if (sel == last) tr("Сегодня приложениями ещё не пользовались", "No apps used yet today", "Hoy todavía no se usaron apps")
            else tr("За этот день данных нет", "No data for this day", "No hay datos de este día"),
    )
}

/** Подпись над столбиком недели: «45м», «2ч», «1ч 20м». */
fun barLabel(ms: Long): String {
    // Minutes are truncated, so 59 999 ms reads '0m'. Example: 4 800 000 ms → 80 min → 1 h 20 m →
    // '1h 20m', while exactly 7 200 000 ms → '2h'.
    val min = ms / 60_000
    val h = min / 60
    val m = min % 60
    return when {
        h == 0L -> tr("${m}м", "${m}m", "${m}m")
        m == 0L -> tr("${h}ч", "${h}h", "${h}h")
        else -> tr("${h}ч ${m}м", "${h}h ${m}m", "${h}h ${m}m")
    }
}

/** Подсказка под графиком недели. */
fun weekHint(): String =
    tr("Нажмите на столбик, чтобы увидеть день", "Tap a bar to see that day", "Toca una barra para ver ese día")

/** Заголовок школьного блока статистики. */
fun schoolTitle(u: SchoolUsage): String = tr(
    "В школе ${formatClock(u.fromMin)}–${formatClock(u.toMin)}",
    "At school ${formatClock(u.fromMin)}–${formatClock(u.toMin)}",
    "En la escuela ${formatClock(u.fromMin)}–${formatClock(u.toMin)}",
)

/** Школьный блок без приложений. */
fun schoolEmptyText(): String =
    tr("В школьные часы приложения не открывались", "No apps were used during school hours", "No se usaron apps en horario escolar")

/** Средние за неделю и (с Premium) за месяц со сравнением; нажатие — [onClick]. */
@Composable
fun AvgRows(child: ChildState, premium: Boolean, onClick: () -> Unit) {
    val c = LocalAppColors.current
    // average() of an empty week is NaN, which toLong turns into 0.
    val week = child.week.average().toLong()
    val lines = buildList {
        add(AvgLine(tr("В среднем за неделю: ${formatDuration(week)}", "Weekly average: ${formatDuration(week)}", "Media semanal: ${formatDuration(week)}"), null, true))
        // The month line needs premium and a non-empty history. diff is the week average minus the
        // month average. A positive diff gets '+' and the bad colour; zero or negative gets the
        // done colour. Example: week 3 h and month 2 h → '+' followed by formatDuration of 1 h,
        // shown in the bad colour.
        if (premium && child.history.isNotEmpty()) {
            val month = child.history.average().toLong()
            val diff = week - month
            val delta = (if (diff > 0) "+" else "−") + formatDuration(kotlin.math.abs(diff))
            add(AvgLine(tr("В среднем за месяц: ${formatDuration(month)}", "Monthly average: ${formatDuration(month)}", "Media mensual: ${formatDuration(month)}"), delta, diff <= 0))
        }
    }
    // The whole block is a single click target that calls onClick.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        for (l in lines) Row(verticalAlignment = Alignment.CenterVertically) {
            Text(l.text, Modifier.weight(1f), color = c.text)
            l.delta?.let { Text(it, color = if (l.better) TaskColors.done else TaskColors.bad, fontWeight = FontWeight.Bold) }
        }
    }
}
