/*
 * Shows and manages one child's tasks and points on the parent's phone, covering work to review,
 * bids, requests, task definitions, the shop, manual point changes and history. ParentTasksScreen
 * collects the child's TasksState, refreshes it once per child, and sends every change through
 * act, which clears the error, runs the change, records any failure and then refreshes again. One
 * MutableState<TasksSheet> decides which dialog or sheet is open, and NoSheet means none is. The
 * ANIME style draws AnimeParentTasks and every other style draws TasksBody. TasksSheets draws the
 * open sheet on top once the state has loaded, and TaskEditor and RewardEditor keep a draft until
 * it is saved or deleted.
 */
package com.telvenix.ui

import android.graphics.BitmapFactory
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telvenix.logic.tr
import com.telvenix.remote.ChildState
import com.telvenix.remote.ParentTasks
import com.telvenix.remote.Reward
import com.telvenix.remote.RewardInput
import com.telvenix.remote.ShopHistory
import com.telvenix.remote.TaskInput
import com.telvenix.remote.TasksState
import com.telvenix.remote.tasksError
import kotlinx.coroutines.launch

/** Пустой лист: ни один TasksSheet не открыт. */
private data object NoSheet : TasksSheet

/**
 * Задания и баллы ребёнка на телефоне родителя: проверка сданного, ставки, просьбы,
 * задания, магазин, баллы вручную. Листы — [TasksSheet].
 */
@Composable
fun ParentTasksScreen(tasks: ParentTasks, child: ChildState, onBack: () -> Unit) {
    // The scope belongs to this composition, so actions launched through act are cancelled when
    // the screen leaves it.
    val scope = rememberCoroutineScope()
    // Holds the latest TasksState collected for this child, which is null until the first one
    // arrives.
    val st by tasks.state(child.id).collectAsState()
    // Copied into a plain local because a delegated property can't be smart cast, and the null
    // checks below rely on that cast.
    val s: TasksState? = st
    // Keyed on the child id, so switching to another child resets this to NoSheet and no dialog
    // stays open for the previous child's item.
    val sheet = remember(child.id) { mutableStateOf<TasksSheet>(NoSheet) }
    // The last error text, shown above the content. It is set by a failed first load or by a
    // failed act block.
    var problem by remember { mutableStateOf<String?>(null) }
    // Runs once for each child id. A failure only sets the error text, and the screen keeps
    // showing Loading while s is null.
    LaunchedEffect(child.id) { runCatching { tasks.refresh(child.id) }.onFailure { problem = tasksError(it) } }
    // Любое действие: ошибка — в problem, затем свежее состояние.
    val act: (suspend () -> Unit) -> Unit = { block ->
        scope.launch {
            // Cleared first so an error from an earlier action disappears as soon as a new one
            // starts.
            problem = null
            // A failing block records its error but still goes on to the refresh below.
            runCatching { block() }.onFailure { problem = tasksError(it) }
            // Refreshing after both success and failure makes the screen show the stored result. A
            // refresh failure is dropped here, so problem keeps the block's own error.
            runCatching { tasks.refresh(child.id) }
        }
    }
    // A null task with a kind opens the editor for a new task of that kind.
    val onEdit: (com.telvenix.remote.TaskDef?, String) -> Unit = { t, kind -> sheet.value = TasksSheet.Edit(t, kind) }
    // Holds the photo bytes in the sheet state so the Photo dialog can decode them.
    val onPhoto: (ByteArray) -> Unit = { sheet.value = TasksSheet.Photo(it) }
    val onReturn: (com.telvenix.remote.TaskRun) -> Unit = { sheet.value = TasksSheet.Return(it) }
    // Approving, deciding bids and deciding requests open no sheet and go straight through act.
    val onApprove: (com.telvenix.remote.TaskRun) -> Unit = { act { approveRunForChild(tasks, child, it) } }
    val onBid: (com.telvenix.remote.Bid, Boolean) -> Unit = { b, ok -> act { decideBidForChild(tasks, child, b, ok) } }
    val onRequest: (com.telvenix.remote.Redemption, Boolean) -> Unit = { r, ok ->
        act { decideRedemptionForChild(tasks, child, r, ok) }
    }
    // The handler is enabled only while no sheet is open. While a sheet is open, back is left to
    // the dialogs.
    BackHandler(enabled = sheet.value == NoSheet, onBack = onBack)
    Box(Modifier.fillMaxSize()) {
        // The ANIME layout gets lambdas that open Rewards and Adjust instead of the sheet state
        // and act, but it still shares the sheets drawn below.
        if (LocalAppColors.current.style == ThemeStyle.ANIME) {
            AnimeParentTasks(tasks, child, s, problem, onBack, onEdit, { sheet.value = TasksSheet.Rewards },
                { sheet.value = TasksSheet.Adjust }, onPhoto, onReturn, onApprove, onBid, onRequest)
        } else {
            // The default layout receives the sheet state and act directly, because some of its
            // buttons open sheets or run actions themselves.
            TasksBody(tasks, child, s, problem, onBack, onEdit, sheet, onPhoto, onReturn, onApprove, onBid, onRequest, act)
        }
        // Drawn after the body inside the Box, so the sheet sits on top of either layout. It needs
        // loaded state.
        if (s != null) TasksSheets(tasks, child, s, sheet, act)
    }
}

/**
 * Draws the default scrolling layout. It stops after the header while the state is still loading,
 * and it reports every action back through the callbacks and act it is given.
 */
@Composable
private fun TasksBody(
    tasks: ParentTasks, child: ChildState, s: TasksState?, problem: String?, onBack: () -> Unit,
    onEdit: (com.telvenix.remote.TaskDef?, String) -> Unit, sheet: MutableState<TasksSheet>,
    onPhoto: (ByteArray) -> Unit, onReturn: (com.telvenix.remote.TaskRun) -> Unit,
    onApprove: (com.telvenix.remote.TaskRun) -> Unit, onBid: (com.telvenix.remote.Bid, Boolean) -> Unit,
    onRequest: (com.telvenix.remote.Redemption, Boolean) -> Unit, act: (suspend () -> Unit) -> Unit,
) {
    val c = LocalAppColors.current
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The back button is labelled with the child's name.
        AppTextButton(onBack) { Text("← " + child.name) }
        Text(tr("Задания и баллы", "Tasks and points", "Tareas y puntos"), fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.headlineSmall)
        // The error shows even while loading, so a failed first load is visible.
        problem?.let { Text(it, color = TaskColors.bad) }
        // A null state shows only Loading, and the return leaves the Column lambda so nothing
        // below reads s.
        if (s == null) {
            Muted(tr("Загружаем…", "Loading…", "Cargando…"))
            return@Column
        }
        Text(tr("Баллы: ${s.balance}", "Points: ${s.balance}", "Puntos: ${s.balance}"),
            color = TaskColors.points, fontWeight = FontWeight.ExtraBold)
        if (s.toReview.isNotEmpty()) Section(tr("На проверке", "To check", "Por revisar")) {
            for (r in s.toReview) {
                Text(r.title, fontWeight = FontWeight.Bold)
                // A late run shows half its points, rounded up. For example, 5 late gives (5+1)/2
                // = 3 and 4 late gives 2. listOfNotNull drops any part that comes back null before
                // the parts are joined.
                Muted(listOfNotNull(whenText(r.submittedAt), pointsLabel(if (r.late) (r.points + 1) / 2 else r.points),
                    if (r.late) tr("с опозданием", "late", "tarde") else null).joinToString(" · "))
                // The child's note is shown in quotes only when it isn't blank.
                r.note.takeIf { it.isNotBlank() }?.let { Text("«$it»") }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    AppButton({ onApprove(r) }, content = { Text(tr(ru = "Одобрить", en = "Approve", es = "Aprobar"), fontWeight = FontWeight.ExtraBold ) })
                    AppOutlinedButton({ onReturn(r) }, content = { Text(tr(ru = "Вернуть", en = "Send back", es = "Devolver")) })
                    // The photo is fetched only on tap. A null result opens nothing, and an error
                    // goes to problem like any other action.
                    if (r.hasPhoto) AppTextButton({
                        act { tasks.photo(child.id, r.id)?.let(onPhoto) }
                    }) { Text(tr("Фото", "Photo", "Foto")) }
                }
            }
        }
        if (s.pendingBids.isNotEmpty()) Section(tr("Ставки", "Bids", "Pujas")) {
            for (b in s.pendingBids) {
                // The bid's task is looked up by id, and a task that isn't found shows a dash.
                Text(tr("${s.task(b.taskId)?.title ?: "—"}: просит ${b.points}", "${s.task(b.taskId)?.title ?: "—"}: asks ${b.points}",
                    "${s.task(b.taskId)?.title ?: "—"}: pide ${b.points}"), fontWeight = FontWeight.Bold)
                DecideRow({ onBid(b, true) }, { onBid(b, false) })
            }
        }
        if (s.pendingRequests.isNotEmpty()) Section(tr("Просьбы", "Requests", "Peticiones")) {
            for (r in s.pendingRequests) {
                Text(r.label(), fontWeight = FontWeight.Bold)
                // A request with a price of zero gets no price line.
                if (r.price > 0) Muted(pointsLabel(r.price) ?: "")
                DecideRow({ onRequest(r, true) }, { onRequest(r, false) })
            }
        }
        Section(tr("Задания", "Tasks", "Tareas")) {
            // The empty message checks s.tasks, while the list below shows duties first and then
            // offers.
            if (s.tasks.isEmpty()) Muted(tr("Заданий пока нет", "No tasks yet", "Aún no hay tareas"))
            for (t in s.duties + s.offers) {
                // Tapping a task opens the editor with that task and its own kind.
                Column(Modifier.fillMaxWidth().clickable { onEdit(t, t.kind) }.padding(vertical = 4.dp)) {
                    Text(t.title, fontWeight = FontWeight.Bold)
                    Muted(listOfNotNull(t.scheduleText(), pointsLabel(t.points)).joinToString(" · "))
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // These two buttons open a blank editor, one for a duty and one for an offer.
                AppOutlinedButton({ onEdit(null, com.telvenix.remote.TaskDef.DUTY) }, content = { Text(tr(ru = "+ Задание", en = "+ Task", es = "+ Tarea")) })
                AppOutlinedButton({ onEdit(null, com.telvenix.remote.TaskDef.OFFER) }, content = { Text(tr(ru = "+ Подработка", en = "+ Extra job", es = "+ Trabajo")) })
            }
        }
        Section(tr("Магазин", "Shop", "Tienda")) {
            // The goal line appears only when a goal reward is set.
            s.goal?.let { Muted(tr("Цель: ${it.label()}", "Goal: ${it.label()}", "Meta: ${it.label()}")) }
            AppOutlinedButton({ sheet.value = TasksSheet.Rewards }, Modifier.fillMaxWidth()) {
                Text(tr("Награды: ${s.rewards.size}", "Rewards: ${s.rewards.size}", "Premios: ${s.rewards.size}"))
            }
            // Opens the same purchase history sheet that the Rewards sheet links to.
            AppTextButton({ sheet.value = TasksSheet.ShopHistory }, content = { Text(tr(ru = "История покупок и статистика", en = "Purchase history and stats", es = "Historial de compras y estadísticas")) })
        }
        AppOutlinedButton({ sheet.value = TasksSheet.Adjust }, Modifier.fillMaxWidth(), content = {
            Text(tr(ru = "Баллы вручную", en = "Points by hand", es = "Puntos a mano"))
        })
        // Only the first 20 entries of s.history are shown, in the order the state holds them.
        if (s.history.isNotEmpty()) Section(tr("История", "History", "Historial")) {
            for (r in s.history.take(20)) {
                // runStatus gives the text and an optional colour. A null colour falls back to the
                // muted colour.
                val (txt, col) = runStatus(r)
                Text(r.title)
                Text(txt, color = col ?: c.muted, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * Puts a filled Yes button and an outlined No button side by side, for deciding bids and requests.
 */
@Composable
private fun DecideRow(onYes: () -> Unit, onNo: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        AppButton(onYes) { Text(tr("Да", "Yes", "Sí")) }
        AppOutlinedButton(onNo) { Text(tr("Нет", "No", "No")) }
    }
}

/** Листы экрана заданий; открыт ровно один ([NoSheet] — ни одного). */
@Composable
private fun TasksSheets(
    tasks: ParentTasks, child: ChildState, s: TasksState, sheetState: MutableState<TasksSheet>,
    act: (suspend () -> Unit) -> Unit,
) {
    // Closing always goes back to NoSheet. The reward editors and the purchase cancel dialog go
    // back to their own parent sheet instead.
    val close = { sheetState.value = NoSheet }
    val sheet = LocalAppColors.current.sheet
    // The else branch covers NoSheet, so nothing is drawn then.
    when (val d = sheetState.value) {
        is TasksSheet.Edit -> TaskEditor(tasks, child, d, close, act)
        is TasksSheet.Return -> {
            // The note lives only while this branch is composed, so leaving it drops the text.
            var note by remember { mutableStateOf("") }
            // Confirming closes the dialog before the action runs. The note is trimmed and capped
            // at 200 characters as it is typed.
            AppDialog(
                onDismissRequest = close,
                confirmButton = {
                    AppTextButton({ close(); act { returnRunForChild(tasks, child, d, note.trim()) } },
                        content = { Text(tr(ru = "Вернуть", en = "Send back", es = "Devolver")) })
                },
                dismissButton = { AppTextButton(close, content = { Text(tr(ru = "Отмена", en = "Cancel", es = "Cancelar")) }) },
                title = { Text(d.run.title) },
                text = { AppTextField(note, { note = it.take(200) }, Modifier.fillMaxWidth(), label = { Text(tr( ru = "Что не так (увидит ребёнок)", en = "What's wrong (your child sees it)", es = "Qué falla (lo verá tu hijo)")) }) },
                containerColor = sheet,
            )
        }
        // Lists the rewards, with buttons to add one, a weekly reset switch and a link to the
        // purchase history.
        TasksSheet.Rewards -> PhoneSheet(tr("Награды", "Rewards", "Premios"), AppIcons.bag, close) {
            for (r in s.rewards) {
                // Tapping a reward row opens its editor in place of this sheet.
                Row(Modifier.fillMaxWidth().clickable { sheetState.value = TasksSheet.EditReward(r) }.padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(r.label(), fontWeight = FontWeight.Bold)
                        // Blank parts are filtered out so no separator is left hanging. For
                        // example, a reward with no price label shows only its rules text.
                        Muted(listOf(pointsLabel(r.price) ?: "", r.rulesText()).filter { it.isNotBlank() }.joinToString(" · "))
                    }
                    // A filled star marks the current goal. Tapping any star, even the filled one,
                    // sends that reward's id to setChildGoal.
                    AppTextButton({ act { setChildGoal(tasks, child, r.id) } }) {
                        Text(if (s.goalRewardId == r.id) "★" else "☆")
                    }
                }
            }
            // EditReward(null) opens the editor for a new reward.
            AppButton({ sheetState.value = TasksSheet.EditReward(null) }, Modifier.fillMaxWidth(), content = { Text(tr(ru = "+ Добавить награду", en = "+ Add a reward", es = "+ Añadir premio")) })
            // The switch sends a copy of the whole config with only weeklyReset changed.
            SwitchRow(tr("Сбрасывать баллы раз в неделю", "Reset points every week", "Reiniciar puntos cada semana"),
                s.config.weeklyReset) { on -> act { setChildConfig(tasks, child, s.config.copy(weeklyReset = on)) } }
            AppTextButton({ sheetState.value = TasksSheet.ShopHistory }, content = { Text(tr(ru = "История покупок и статистика", en = "Purchase history and stats", es = "Historial de compras y estadísticas")) })
        }
        is TasksSheet.EditReward -> RewardEditor(tasks, child, d, sheetState, act)
        // Purchase history is not part of TasksState, so this sheet fetches it on its own.
        TasksSheet.ShopHistory -> PhoneSheet(tr("История покупок", "Purchase history", "Historial de compras"), AppIcons.bag, close) {
            var h by remember { mutableStateOf<ShopHistory?>(null) }
            var err by remember { mutableStateOf<String?>(null) }
            var tries by remember { mutableStateOf(0) }
            // Fetches again when savedAt or balance changes after a refresh, or when Retry bumps
            // tries.
            LaunchedEffect(s.savedAt, s.balance, tries) {
                err = null
                // A failure sets both the error and a null history, so the error replaces any list
                // shown before.
                h = runCatching { tasks.shopHistory(child.id) }.onFailure { err = tasksError(it) }.getOrNull()
            }
            // Shows the history if there is one, otherwise the error with a Retry button,
            // otherwise Loading.
            h?.let { hist ->
                Muted(tr("За неделю: ${hist.weekSpent} (прошлая: ${hist.lastWeekSpent}), покупок: ${hist.weekCount}",
                    "This week: ${hist.weekSpent} (last: ${hist.lastWeekSpent}), purchases: ${hist.weekCount}",
                    "Esta semana: ${hist.weekSpent} (anterior: ${hist.lastWeekSpent}), compras: ${hist.weekCount}"))
                for (r in hist.items) {
                    Text(r.label(), fontWeight = FontWeight.Bold)
                    Muted(listOfNotNull(whenText(r.at), pointsLabel(r.price), r.statusText()).joinToString(" · "))
                    // Cancelling is offered only for purchases whose status is "approved" or
                    // "done".
                    if (r.status == "approved" || r.status == "done") AppTextButton(
                        { sheetState.value = TasksSheet.CancelPurchase(r) }, danger = true, content = { Text(tr(ru = "Отменить покупку", en = "Cancel purchase", es = "Cancelar compra")) })
                }
            } ?: err?.let { e ->
                Text(e, color = TaskColors.bad)
                // Bumping tries is what restarts the fetch above.
                AppTextButton({ tries++ }, content = { Text(tr(ru = "Повторить", en = "Retry", es = "Reintentar")) })
            } ?: Muted(tr("Загружаем…", "Loading…", "Cargando…"))
        }
        is TasksSheet.Photo -> AppDialog(
            onDismissRequest = close,
            confirmButton = { AppTextButton(close, content = { Text(tr(ru = "Закрыть", en = "Close", es = "Cerrar")) }) },
            text = {
                BitmapFactory.decodeByteArray(d.bytes, 0, d.bytes.size)?.asImageBitmap()?.let {
                    // Bytes that don't decode give null, and the dialog then shows only its Close
                    // button.
                    Image(it, tr("Фото", "Photo", "Foto"), Modifier.fillMaxWidth())
                }
            },
            containerColor = sheet,
        )
        is TasksSheet.CancelPurchase -> AppDialog(
            onDismissRequest = { sheetState.value = TasksSheet.ShopHistory },
            confirmButton = {
                AppTextButton({ act { cancelChildPurchase(tasks, child, d, sheetState) } }, danger = true,
                    content = { Text(tr(ru = "Отменить", en = "Cancel", es = "Cancelar")) })
            },
            dismissButton = { AppTextButton({ sheetState.value = TasksSheet.ShopHistory }, content = { Text(tr(ru = "Оставить", en = "Keep", es = "Mantener")) }) },
            title = { Text(d.r.label()) },
            text = { Text(tr("Покупку отменят, баллы вернутся ребёнку.", "The purchase is cancelled and the points go back to the child.",
                "Se cancela la compra y los puntos vuelven a tu hijo.")) },
            containerColor = sheet,
        )
        // Gives or takes points by hand, with one amount and an optional reason.
        TasksSheet.Adjust -> {
            // The amount starts at 10 each time this branch is composed.
            var n by remember { mutableStateOf(10) }
            var reason by remember { mutableStateOf("") }
            // The sign picks the direction. For example, n = 10 with Take sends −10 and with Give
            // sends 10. The dialog closes before the action runs.
            val give = { sign: Int -> close(); act { adjustChildPoints(tasks, child, sign * n, reason.trim()) } }
            AppDialog(
                onDismissRequest = close,
                confirmButton = {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Take passes −1 to give, and Give passes 1.
                        AppTextButton({ give(-1) }, danger = true, content = { Text(tr(ru = "Списать", en = "Take", es = "Quitar")) })
                        AppTextButton({ give(1) }, content = { Text(tr(ru = "Начислить", en = "Give", es = "Dar")) })
                    }
                },
                dismissButton = { AppTextButton(close, content = { Text(tr(ru = "Отмена", en = "Cancel", es = "Cancelar")) }) },
                title = { Text(tr( ru = "Баллы вручную", en = "Points by hand", es = "Puntos a mano")) },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The stepper's lower bound is 1 here.
                        PointsStepper(n, { n = it }, min = 1)
                        // The reason is optional and capped at 100 characters.
                        AppTextField(reason, { reason = it.take(100) }, Modifier.fillMaxWidth(), label = { Text(tr( ru = "За что (необязательно)", en = "What for (optional)", es = "Por qué (opcional)")) })
                    }
                },
                containerColor = sheet,
            )
        }
        else -> {}
    }
}

/**
 * Edits a new or existing task as a TaskInput draft. Saving closes the editor and saves through
 * act, while deleting first asks for confirmation in a second dialog.
 */
@Composable
private fun TaskEditor(
    tasks: ParentTasks, child: ChildState, d: TasksSheet.Edit, close: () -> Unit, act: (suspend () -> Unit) -> Unit,
) {
    // Keyed on the sheet value, so each new Edit starts a fresh draft. It starts from the existing
    // task, or from a blank input of the requested kind.
    var t by remember(d) { mutableStateOf(d.task?.let { TaskInput.of(it) } ?: TaskInput(kind = d.kind)) }
    // Whether the delete confirmation is showing.
    var ask by remember { mutableStateOf(false) }
    // Closes first, then saves the draft as it stands at that moment.
    val save = { close(); act { saveChildTask(tasks, child, d, t) } }
    // Delete exists only for an existing task. It opens the confirmation instead of deleting right
    // away.
    val delete: (() -> Unit)? = if (d.task != null) { { ask = true } } else null
    // The INDUSTRIAL style gets its own editor with the same draft, the same save and delete
    // actions, and saving allowed only while the title isn't blank.
    if (LocalAppColors.current.style == ThemeStyle.INDUSTRIAL) {
        // Its duty switch maps true to DUTY and false to OFFER.
        IndustrialTaskEditor(t, d.task == null, null, emptyList(), false, t.title.isNotBlank(),
            { t = it }, { duty -> t = t.copy(kind = if (duty) com.telvenix.remote.TaskDef.DUTY else com.telvenix.remote.TaskDef.OFFER) },
            {}, close, save, delete)
    } else {
        // The default dialog edits the title, the points and whether a photo is needed.
        AppDialog(
            onDismissRequest = close,
            confirmButton = { AppTextButton(save, enabled = t.title.isNotBlank()) { Text(tr("Сохранить", "Save", "Guardar")) } },
            dismissButton = { AppTextButton(close, content = { Text(tr(ru = "Отмена", en = "Cancel", es = "Cancelar")) }) },
            title = { Text(if (t.kind == com.telvenix.remote.TaskDef.DUTY) tr("Задание", "Task", "Tarea") else tr("Подработка", "Extra job", "Trabajo")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The title is capped at 60 characters as it is typed.
                    AppTextField(t.title, { t = t.copy(title = it.take(60)) }, Modifier.fillMaxWidth(),
                        label = { Text(tr(ru = "Название", en = "Title", es = "Nombre")) }, singleLine = true)
                    PointsStepper(t.points, { t = t.copy(points = it) })
                    SwitchRow(tr("Нужно фото", "Photo needed", "Hace falta foto"), t.photo) { t = t.copy(photo = it) }
                    if (delete != null) AppTextButton(delete, danger = true, content = { Text(tr(ru = "Удалить задание", en = "Delete task", es = "Eliminar tarea")) })
                }
            },
            containerColor = LocalAppColors.current.sheet,
        )
    }
    // Confirming closes both dialogs and then deletes the task through act.
    if (ask && d.task != null) AppDialog(
        onDismissRequest = { ask = false },
        confirmButton = {
            AppTextButton({ ask = false; close(); act { deleteChildTask(tasks, child, d.task) } }, danger = true,
                content = { Text(tr(ru = "Удалить", en = "Delete", es = "Eliminar")) })
        },
        dismissButton = { AppTextButton({ ask = false }, content = { Text(tr(ru = "Отмена", en = "Cancel", es = "Cancelar")) }) },
        text = { Text(tr( ru = "Несданное снимется без штрафа, история и баллы останутся.", en = "What's not handed in is removed without penalty; history and points stay.", es = "Lo no entregado se quita sin multa; el historial y los puntos se quedan.")) },
        containerColor = LocalAppColors.current.sheet,
    )
}

/**
 * Edits a new or existing shop reward as a RewardInput draft. Cancel and dismiss go back to the
 * Rewards list, and saving or removing hands the sheet state to the remote helpers.
 */
@Composable
private fun RewardEditor(
    tasks: ParentTasks, child: ChildState, d: TasksSheet.EditReward, sheetState: MutableState<TasksSheet>,
    act: (suspend () -> Unit) -> Unit,
) {
    // Keyed on the sheet value, so each EditReward starts from that reward or from a blank input.
    var r by remember(d) { mutableStateOf(d.reward?.let { RewardInput.of(it) } ?: RewardInput()) }
    var ask by remember { mutableStateOf(false) }
    // Backing out returns to the Rewards list instead of closing every sheet.
    val back = { sheetState.value = TasksSheet.Rewards }
    // Save doesn't close the editor itself. It passes sheetState to saveChildReward. A custom
    // reward needs a non-blank title to save, and other kinds can save without one.
    AppDialog(
        onDismissRequest = back,
        confirmButton = {
            AppTextButton({ act { saveChildReward(tasks, child, d, r, sheetState) } },
                enabled = !r.custom || r.title.isNotBlank()) { Text(tr("Сохранить", "Save", "Guardar")) }
        },
        dismissButton = { AppTextButton(back, content = { Text(tr(ru = "Отмена", en = "Cancel", es = "Cancelar")) }) },
        title = { Text(Reward.kindTitle(r.kind)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The chips are indexed by position in Reward.kinds, and picking one stores the
                // kind at that index.
                ChoiceChips(Reward.kinds.mapIndexed { i, k -> i to Reward.kindTitle(k) }, Reward.kinds.indexOf(r.kind)) {
                    r = r.copy(kind = Reward.kinds[it])
                }
                AppTextField(r.title, { r = r.copy(title = it.take(60)) }, Modifier.fillMaxWidth(),
                    label = { Text(tr(ru = "Название", en = "Title", es = "Nombre")) }, singleLine = true)
                // Minutes apply only to rewards that aren't custom, and the stepper's lower bound
                // is 5.
                if (!r.custom) PointsStepper(r.minutes, { r = r.copy(minutes = it) }, min = 5)
                PointsStepper(r.price, { r = r.copy(price = it) })
                // Removing is offered only for a reward that already exists.
                if (d.reward != null) AppTextButton({ ask = true }, danger = true, content = { Text(tr(ru = "Убрать из магазина", en = "Remove from shop", es = "Quitar de la tienda")) })
            }
        },
        containerColor = LocalAppColors.current.sheet,
    )
    // Confirming hides this dialog and removes the reward through act, passing the sheet state
    // along.
    if (ask && d.reward != null) AppDialog(
        onDismissRequest = { ask = false },
        confirmButton = {
            AppTextButton({ ask = false; act { deleteChildReward(tasks, child, d.reward, sheetState) } }, danger = true,
                content = { Text(tr(ru = "Убрать", en = "Remove", es = "Quitar")) })
        },
        dismissButton = { AppTextButton({ ask = false }, content = { Text(tr(ru = "Отмена", en = "Cancel", es = "Cancelar")) }) },
        text = { Text(tr( ru = "Можно вместо этого поставить на паузу — тогда правила и история сохранятся.", en = "You can pause it instead — rules and history stay.", es = "Puedes pausarlo en su lugar: se guardan reglas e historial.")) },
        containerColor = LocalAppColors.current.sheet,
    )
}
