/*
 * A Compose form for creating or editing a TaskInput, either a "duty" or an extra job. It holds no
 * state of its own: each control builds a changed copy of t and passes it to onT. Kind switching,
 * board days, dismissal, save and delete go through their own callbacks. So the caller owns the
 * state and must pass the new values back before the screen changes. Everything sits inside
 * IndModal, whose title, button label and enabled state come from isNew, busy and canSave. Private
 * helpers draw section labels, a minus/plus counter and the text for the hour and day options.
 */
package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.TaskInput
import com.telvenix.remote.dayShort

/**
 * Background of unselected preset and weekday chips; selected chips use Ind.lime instead.
 */
private val Chip = Color(0xFFE2E1DB)

/**
 * The opt-in is needed because FlowRow, used for the preset chips, is marked experimental in the
 * layout API.
 */
@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
@Composable
fun IndustrialTaskEditor(
    t: TaskInput,
    isNew: Boolean,
    boardDays: Int?,
    presets: List<Pair<String, Int>>,
    busy: Boolean,
    canSave: Boolean,
    onT: (TaskInput) -> Unit,
    onKind: (Boolean) -> Unit,
    onBoardDays: (Int) -> Unit,
    onDismiss: () -> Unit,
    onSave: () -> Unit,
    onDelete: (() -> Unit)?,
) {
  // Any kind other than "duty" is treated as an extra job everywhere below, including in the
  // points floor and the sections shown.
  val isDuty = t.kind == "duty"
  // In the button label busy is checked before isNew, so a new task that is being saved shows the
  // saving text rather than the create text.
  IndModal(
      if (isDuty) R.drawable.ind_ic_clipboard else R.drawable.ind_ic_coins,
      when {
        // An existing task gets the same title whatever its kind; only new ones tell the two kinds
        // apart.
        !isNew -> tr("Задание", "Task", "Tarea")
        isDuty -> tr("Новое задание", "New task", "Nueva tarea")
        else -> tr("Новая подработка", "New extra job", "Nuevo trabajo extra")
      },
      null,
      when {
        busy -> tr("Сохраняю…", "Saving…", "Guardando…")
        isNew -> tr("Создать", "Create", "Crear")
        else -> tr("Сохранить", "Save", "Guardar")
      },
      R.drawable.ind_ic_check,
      canSave,
      onDismiss,
      onSave,
  ) {
    // The kind switch and the presets appear only for new tasks, so this form offers no way to
    // change the kind of an existing task.
    if (isNew) {
      // Segment 0 is the duty kind, so onKind receives true when the first segment is picked and
      // false for the second.
      IndustrialSegmented(
          titles = listOf(
              tr("Своё дело", "Own task", "Tarea propia") to null,
              tr("Подработка", "Extra job", "Trabajo extra") to null,
          ),
          selected = if (isDuty) 0 else 1,
          onSelect = { onKind(it == 0) },
      )
      FlowRow(
          horizontalArrangement = Arrangement.spacedBy(10.ip),
          verticalArrangement = Arrangement.spacedBy(10.ip),
      ) {
        // A chip is highlighted only when both title and points match. For example, preset
        // ("Dishes", 10) is not lit if t has "Dishes" with 15 points. A tap sets both fields in
        // one copy.
        presets.forEach { (name, pts) ->
          val sel = t.title == name && t.points == pts
          Box(
              Modifier
                  .clip(IndCut(10.ip))
                  .background(if (sel) Ind.lime else Chip)
                  .clickable { onT(t.copy(title = name, points = pts)) }
                  .padding(horizontal = 20.ip, vertical = 12.ip)
          ) { IndText(name, 26, Ind.ink, maxLines = 1) }
        }
      }
    }

    IndLabel(tr("Название задания", "Task name", "Nombre de la tarea"))
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 96.ip)
            .clip(IndCut(12.ip))
            .border(2.dp, Ind.ink.copy(alpha = 0.6f), IndCut(12.ip))
            .padding(horizontal = 28.ip),
    ) {
      // Input is cut to its first 60 characters on every change, so pasted longer text is
      // truncated rather than rejected.
      BasicTextField(
          value = t.title,
          onValueChange = { onT(t.copy(title = it.take(60))) },
          singleLine = true,
          textStyle = TextStyle(
              color = Ind.ink,
              fontSize = 36.isp,
              fontFamily = RobotoCondensed,
          ),
          cursorBrush = SolidColor(Ind.ink),
          modifier = Modifier.weight(1f),
          decorationBox = { inner ->
            if (t.title.isEmpty()) {
              // The hint is drawn only while the title is empty; inner() is still called after it
              // so the cursor and typed text keep working.
              IndText(
                  tr("Например, помыть машину", "E.g. wash the car", "P. ej., lavar el coche"),
                  sizePx = 36,
                  color = Ind.muted,
                  maxLines = 1,
              )
            }
            inner()
          },
      )
    }

    IndLabel(tr("Баллы за выполнение", "Points for doing it", "Puntos por hacerlo"))
    // Points move in steps of 5 and are capped at 10000. The floor is 0 for duties and 5 for extra
    // jobs: a job at 5 pressing minus gives 0, raised back to 5. Off-step values stay off-step, so
    // a duty at 7 goes to 2.
    IndCounter(
        icon = R.drawable.ind_ic_trophy,
        value = t.points.toString(),
        onMinus = { onT(t.copy(points = (t.points - 5).coerceAtLeast(if (isDuty) 0 else 5))) },
        onPlus = { onT(t.copy(points = (t.points + 5).coerceAtMost(10000))) },
        modifier = Modifier.fillMaxWidth(0.75f),
    )
    // The advice text switches with the kind; it changes nothing in t.
    IndustrialNote(
        text = if (isDuty)
          tr("Свои дела лучше без баллов — за них похвала и внимание. Баллы — за подработки, иначе ребёнок начнёт спрашивать «а сколько дашь?».",
              "Own tasks work best without points — praise and attention instead. Points are for extra jobs, or every chore becomes \"what will you pay me?\".",
              "Mejor sin puntos para sus propias tareas: elogio y atención. Los puntos, para los trabajos extra.")
        else
          tr("За подработки обычно дают больше, чем за обязательные — это же сверх.",
              "Extra jobs usually pay more than required tasks — they're on top.",
              "Los trabajos extra suelen pagar más que las obligatorias."),
    )

    if (isDuty) {
      IndLabel(tr("Повтор", "Repeat", "Repetición"))
      // The segment index comes from the position of t.repeat in the list. An unknown value gives
      // -1, raised to 0, so "Today" is shown highlighted while t.repeat stays unchanged until a
      // segment is tapped.
      IndustrialSegmented(
          titles = listOf(
              tr("Сегодня", "Today", "Hoy") to null,
              tr("По дням", "Some days", "Algunos días") to null,
              tr("Каждый день", "Every day", "Cada día") to null,
          ),
          selected = listOf("once", "days", "daily").indexOf(t.repeat).coerceAtLeast(0),
          onSelect = { onT(t.copy(repeat = listOf("once", "days", "daily")[it])) },
      )
      // The weekday row appears only for the "days" repeat mode; the other modes leave t.days
      // untouched.
      if (t.repeat == "days") {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.ip),
            modifier = Modifier.fillMaxWidth(),
        ) {
          (1..7).forEach { d ->
            val sel = d in t.days
            // Days are numbered 1 to 7. A tap removes d from t.days when it is selected and adds
            // it otherwise.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 90.ip)
                    .clip(IndCut(10.ip))
                    .background(if (sel) Ind.lime else Chip)
                    .clickable { onT(t.copy(days = if (sel) t.days - d else t.days + d)) }
                    .semantics {
                      // The checkbox role and toggle state let accessibility services read each
                      // day as on or off, since colour alone shows the selection.
                      role = Role.Checkbox
                      toggleableState = ToggleableState(sel)
                    },
            ) {
              // The short day name from dayShort(d) has its first character uppercased for
              // display.
              IndDisplay(
                  text = dayShort(d).replaceFirstChar { it.uppercase() },
                  sizePx = 34,
                  color = if (sel) Ind.ink else Ind.muted,
                  maxLines = 1,
              )
            }
          }
        }
      }
      // Switching on sets dueMin to 1080 as the starting value, and switching off sets it to null.
      // The sub-text describes null as due by the end of the day.
      IndSettingsSwitch(
          icon = R.drawable.ind_ic_alarm,
          title = tr("Сделать до определённого времени", "Due by a set time", "Hasta una hora"),
          sub = if (t.dueMin == null)
            tr("Без времени — до конца дня.", "No time — by the end of the day.", "Sin hora: hasta el final del día.")
          else
            tr("После срока — как настроено ниже.", "After the time — as set below.", "Tras la hora: como se indica abajo."),
          checked = t.dueMin != null,
          onChange = { onT(t.copy(dueMin = if (it) 1080 else null)) },
      )
      // The time field exists only while dueMin is set, and each edit replaces dueMin with the
      // picked value.
      t.dueMin?.let { due ->
        IndTimeField(tr("До", "By", "Hasta"), due, Modifier.fillMaxWidth(0.6f)) { onT(t.copy(dueMin = it)) }
      }
      // Both branches edit the same lateHalf flag; only the wording changes, because the
      // half-points text makes sense only when the task gives points.
      if (t.points > 0) {
        IndSettingsSwitch(
            icon = R.drawable.ind_ic_timer,
            title = tr("Опоздал — половина баллов", "Late — half the points", "Tarde: la mitad de puntos"),
            sub = tr("Можно сдать после срока до конца дня, но за половину.",
                "Can be handed in after the deadline until the end of the day, for half.",
                "Se puede entregar tarde hasta el final del día, por la mitad."),
            checked = t.lateHalf,
            onChange = { onT(t.copy(lateHalf = it)) },
        )
      } else {
        IndSettingsSwitch(
            icon = R.drawable.ind_ic_timer,
            title = tr("Можно сдать позже, до конца дня",
                "Can hand in later, until the end of the day",
                "Puede entregarlo más tarde, hasta el final del día"),
            sub = tr("Опоздание без последствий, если сдано сегодня.",
                "Being late is fine if it's handed in today.",
                "Llegar tarde no pasa nada si lo entrega hoy."),
            checked = t.lateHalf,
            onChange = { onT(t.copy(lateHalf = it)) },
        )
      }
    } else {
      // takeOpts holds hours, and boardOpts holds days where 0 means no limit. The order of each
      // list sets what the counters step through.
      val takeOpts = listOf(2, 6, 24, 48, 168)
      val boardOpts = listOf(1, 3, 7, 0)
      // IntrinsicSize.Min height lets the divider's fillMaxHeight match the taller of the two
      // columns.
      Row(
          verticalAlignment = Alignment.Top,
          horizontalArrangement = Arrangement.spacedBy(20.ip),
          modifier = Modifier
              .fillMaxWidth()
              .height(IntrinsicSize.Min),
      ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.ip),
            modifier = Modifier.weight(1f),
        ) {
          IndLabel(tr("Срок после «Беру»", "Time after taking", "Plazo tras cogerlo"))
          // An unknown takeHours falls back to index 2 (24), so the counter shows "1 day", minus
          // picks 6 and plus picks 48. At either end the index is clamped, so plus at 168 stays
          // 168.
          val i = takeOpts.indexOf(t.takeHours).takeIf { it >= 0 } ?: 2
          IndCounter(
              icon = R.drawable.ind_ic_alarm,
              value = takeText(takeOpts[i]),
              onMinus = { onT(t.copy(takeHours = takeOpts[(i - 1).coerceAtLeast(0)])) },
              onPlus = { onT(t.copy(takeHours = takeOpts[(i + 1).coerceAtMost(takeOpts.lastIndex)])) },
              modifier = Modifier.fillMaxWidth(),
          )
        }
        Box(
            Modifier
                .width(1.5.dp)
                .fillMaxHeight()
                .background(Ind.ink.copy(alpha = 0.3f))
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(12.ip),
            modifier = Modifier.weight(1f),
        ) {
          IndLabel(tr("Сколько на доске", "Days on the board", "Días en el tablero"))
          // Board days come from a separate parameter, not from t, and changes go out through
          // onBoardDays. Because 0 is last in boardOpts, plus from 7 goes to 0 ("no limit") and
          // minus from 0 returns to 7.
          val i = boardDays?.let { boardOpts.indexOf(it) } ?: -1
          // With no known value, both buttons pick the second option.
          IndCounter(
              icon = R.drawable.ind_ic_calendar,
              value = boardText(boardDays),
              onMinus = { onBoardDays(boardOpts[(if (i < 0) 1 else i - 1).coerceAtLeast(0)]) },
              onPlus = { onBoardDays(boardOpts[(if (i < 0) 1 else i + 1).coerceAtMost(boardOpts.lastIndex)]) },
              modifier = Modifier.fillMaxWidth(),
          )
        }
      }
    }

    // The heading changes with the kind, but the same penalty field is edited below for both.
    IndLabel(
        if (isDuty) tr("Штраф, если не сделано (необязательно)", "Penalty if not done (optional)", "Multa si no se hace (opcional)")
        else tr("Штраф, если бросил или не успел (необязательно)", "Penalty if dropped or late (optional)", "Multa si lo deja o no llega (opcional)")
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
      // The penalty moves in steps of 5 between 0 and 10000, with the same floor for both kinds.
      IndCounter(
          icon = R.drawable.ind_ic_warning,
          value = t.penalty.toString(),
          onMinus = { onT(t.copy(penalty = (t.penalty - 5).coerceAtLeast(0))) },
          onPlus = { onT(t.copy(penalty = (t.penalty + 5).coerceAtMost(10000))) },
          modifier = Modifier.weight(1f),
      )
      Spacer(Modifier.width(22.ip))
      Column(verticalArrangement = Arrangement.Top, modifier = Modifier.weight(0.9f)) {
        // A penalty of 0 is shown as the penalty being off; any other value is quoted in the text.
        IndText(
            if (t.penalty == 0) tr("Штраф выключен", "No penalty", "Sin multa")
            else tr("Спишется ${t.penalty}", "${t.penalty} will be taken", "Se quitarán ${t.penalty}"),
            28,
            Ind.muted,
            weight = FontWeight.Bold,
            maxLines = 1,
        )
        // In the English strings this line continues the one above, so "15 will be taken" is
        // followed by "points if it isn't done."
        IndText(
            if (t.penalty == 0)
              tr("Если не выполнено, баллы не списываются.", "If it isn't done, no points are taken.", "Si no se hace, no se quitan puntos.")
            else
              tr("Баллов, если не выполнено.", "points if it isn't done.", "puntos si no se hace."),
            24,
            Ind.muted,
        )
      }
    }
    // A horizontal rule separating the penalty block from the photo switch.
    Box(
        Modifier
            .fillMaxWidth()
            .height(1.5.dp)
            .background(Ind.ink.copy(alpha = 0.3f))
    )
    // The sub-text follows the flag: on means a photo is required, off means it is optional.
    IndSettingsSwitch(
        icon = R.drawable.ind_ic_camera,
        title = tr("Нужно фото при сдаче", "Photo needed when handing in", "Hace falta foto al entregar"),
        sub = if (t.photo)
          tr("Без фото задание не сдать.", "It can't be handed in without a photo.", "No se puede entregar sin foto.")
        else
          tr("Фото по желанию — ребёнок может приложить сам.", "Photo is optional — your child can add one.", "Foto opcional: tu hijo puede añadirla."),
        checked = t.photo,
        onChange = { onT(t.copy(photo = it)) },
    )

    // The reusable switch and the info card are shown only for extra jobs; a duty's reusable value
    // is left as it is.
    if (!isDuty) {
      Box(
          Modifier
              .fillMaxWidth()
              .height(1.5.dp)
              .background(Ind.ink.copy(alpha = 0.3f))
      )
      // Toggles whether a finished job is put back on the board, as the sub-text describes.
      IndSettingsSwitch(
          icon = R.drawable.ind_ic_refresh,
          title = tr("После выполнения снова на доску", "Back on the board after it's done", "Vuelve al tablero tras hacerlo"),
          sub = tr("Подработка появится на доске заново.", "The job shows up on the board again.", "El trabajo vuelve a aparecer en el tablero."),
          checked = t.reusable,
          onChange = { onT(t.copy(reusable = it)) },
      )
      Row(
          verticalAlignment = Alignment.CenterVertically,
          modifier = Modifier
              .fillMaxWidth()
              .clip(IndCut(14.ip))
              .border(1.5.dp, Ind.ink.copy(alpha = 0.3f), IndCut(14.ip))
              .padding(horizontal = 28.ip, vertical = 22.ip),
      ) {
        IndIcon(R.drawable.ind_ic_info_disc, 56, Ind.ink)
        Spacer(Modifier.width(24.ip))
        Column(Modifier.weight(1f)) {
          IndText(
              tr("Ребёнок сам выбирает, брать ли подработку.", "Your child decides whether to take the job.", "Tu hijo decide si coge el trabajo."),
              28,
              Ind.ink,
              weight = FontWeight.Bold,
          )
          IndText(
              tr("Подработки на доске — по желанию: ребёнок видит их и сам решает, браться ли.",
                  "Jobs on the board are optional: your child sees them and decides.",
                  "Los trabajos del tablero son opcionales: tu hijo los ve y decide."),
              25,
              Ind.muted,
          )
        }
      }
    }

    // The delete row appears only when the caller passes onDelete; this check does not depend on
    // isNew.
    if (onDelete != null) {
      IndSettingsRow(
          R.drawable.ind_ic_trash,
          tr("Удалить задание", "Delete task", "Eliminar tarea"),
          null,
          danger = true,
          onClick = onDelete,
      )
    }
  }
}

/**
 * A section heading in a fixed style, limited to two lines.
 */
@Composable
private fun IndLabel(text: String) {
  IndText(text, 30, Ind.ink, maxLines = 2)
}

/**
 * A stateless counter: it shows the given string and only reports taps. Callers do all clamping
 * and stepping, so the same control serves points, penalty, hours and days.
 */
@Composable
private fun IndCounter(
    icon: Int,
    value: String,
    modifier: Modifier,
    onMinus: () -> Unit,
    onPlus: () -> Unit,
) {
  // IntrinsicSize.Min height lets the inner dividers fill the row, and the row is at least 92.ip
  // tall.
  Row(
      verticalAlignment = Alignment.CenterVertically,
      modifier = modifier
          .height(IntrinsicSize.Min)
          .heightIn(min = 92.ip)
          .clip(IndCut(12.ip))
          .border(2.dp, Ind.ink, IndCut(12.ip)),
  ) {
    Spacer(Modifier.width(20.ip))
    IndIcon(icon, 46, Ind.ink)
    Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
      IndDisplay(value, 42, Ind.ink, maxLines = 1)
    }
    Box(
        Modifier
            .width(1.5.dp)
            .fillMaxHeight()
            .background(Ind.ink.copy(alpha = 0.5f))
    )
    // Each button is a fixed 84.ip square that holds only an icon, so the content description
    // supplies its spoken name.
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .size(84.ip)
            .clickable(onClick = onMinus)
            .semantics { contentDescription = tr("Меньше", "Less", "Menos") },
    ) {
      IndIcon(R.drawable.ind_ic_minus, 38, Ind.ink)
    }
    Box(
        Modifier
            .width(1.5.dp)
            .fillMaxHeight()
            .background(Ind.ink.copy(alpha = 0.5f))
    )
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .size(84.ip)
            .clickable(onClick = onPlus)
            .semantics { contentDescription = tr("Больше", "More", "Más") },
    ) {
      IndIcon(R.drawable.ind_ic_plus, 38, Ind.ink)
    }
  }
}

/**
 * Maps a take-hours option to display text: 24, 48 and 168 get named spans, and other values read
 * as hours, so 6 becomes "6 h".
 */
private fun takeText(h: Int): String = when (h) {
  24 -> tr("сутки", "1 day", "1 día")
  48 -> tr("2 дня", "2 days", "2 días")
  168 -> tr("неделя", "a week", "una semana")
  else -> tr("$h ч", "$h h", "$h h")
}

/**
 * Maps board days to text: null reads as unchanged, matching the case where no value is known, and
 * 0 reads as no limit. Unlisted values fall to the last branch, so 5 becomes "5 d".
 */
private fun boardText(d: Int?): String = when (d) {
  null -> tr("как было", "unchanged", "sin cambios")
  0 -> tr("без срока", "no limit", "sin límite")
  1 -> tr("1 день", "1 day", "1 día")
  3 -> tr("3 дня", "3 days", "3 días")
  7 -> tr("неделя", "a week", "una semana")
  else -> tr("$d дн", "$d d", "$d d")
}
