package com.telvenix.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import com.telvenix.R
import com.telvenix.logic.Lang
import com.telvenix.logic.tr
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyEvent
import com.telvenix.remote.FamilyRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun getPick(pick: MutableState<String?>): String? = pick.value

private fun setPick(pick: MutableState<String?>, s: String?) {
    pick.value = s
}

private fun openFirstAlarm(onOpen: (String) -> Unit, alarms: List<FamilyEvent>) {
    // first() throws NoSuchElementException on an empty list, so callers must pass at least one
    // alarm.
    onOpen(alarms.first().childId)
}

private fun openWaitingTasks(onChild: (String, String) -> Unit, waiting: ChildState) {
    onChild(waiting.id, "tasks")
}

private fun launchAcceptAll(scope: CoroutineScope, repo: FamilyRepository) {
    // Returns at once; the work runs in the given scope and stops if that scope is cancelled.
    scope.launch { repo.acceptAllVouchers() }
}

// 1 and 2 open the child's tasks and stats, 3 opens the settings.
private fun handleNavTab(toChild: (String) -> Unit, onSettings: () -> Unit, i: Int) {
    // Any other index, including 0, does nothing.
    when (i) {
        1 -> toChild("tasks")
        2 -> toChild("stats")
        3 -> onSettings()
    }
}

private fun openPickedChild(onChild: (String, String) -> Unit, what: String, pick: MutableState<String?>, id: String) {
    // The id comes in as an argument, so clearing the pick before navigating loses nothing.
    setPick(pick, null)
    onChild(id, what)
}

// Child count with the plural form of the current language.
private fun kidsCount(n: Int): String = when (Lang.current) {
    "ru" -> "$n " + when {
        // Ending 1 but not 11, so 1, 21 and 101 take this form while 11 falls to the last branch.
        n % 10 == 1 && n % 100 != 11 -> "ребёнок"
        // Endings 2 to 4 but not 12 to 14, so 2, 3, 4 and 22 take this form while 12 takes the
        // last one.
        n % 10 in 2..4 && n % 100 !in 12..14 -> "ребёнка"
        else -> "детей"
    }
    "es" -> "$n " + if (n == 1) "hijo" else "hijos"
    else -> "$n " + if (n == 1) "child" else "children"
}

@Composable
fun AnAlert(
    text: String,
    tone: AnTone = AnTone.PEACH,
    icon: String = "warning",
    onClick: () -> Unit,
) {
    // At least 150np tall; the text takes up to three lines.
    val base = Modifier.padding(horizontal = 55.np, vertical = 12.np).fillMaxWidth().heightIn(min = 150.np)
    Row(
        base.anFrame("label-${tone.key}", intArrayOf(36, 24, 36, 24)).clickable(onClick = onClick)
            .padding(40.np, 26.np),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AnIcon(icon, size = 48)
        // weight(1f) lets the text fill the gap, keeping the chevron at the right edge.
        AnText(
            text, size = 32, color = An.ink,
            modifier = Modifier.weight(1f).padding(horizontal = 24.np),
            maxLines = 3,
        )
        AnIcon("chevron", size = 44)
    }
}

@Composable
private fun AnLoading() {
    // One full turn every 1100 ms at constant speed; 360 and 0 are the same angle, so the restart
    // shows no jump.
    val turn by rememberInfiniteTransition(label = "an-load").animateFloat(
        0f, 360f, infiniteRepeatable(tween(1100, easing = LinearEasing)), label = "spin",
    )
    Column(Modifier.fillMaxWidth().padding(horizontal = 55.np), horizontalAlignment = Alignment.Start) {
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
            // The middle row's bar is shorter, 400np against 600np.
            Box(
                Modifier.padding(vertical = 26.np).width((if (row == 1) 400 else 600).np)
                    .height(40.np).clip(RoundedCornerShape(20.np)).background(An.slate),
            )
        }
        AnText(
            tr("Подключаемся к семье", "Connecting to the family", "Conectando con la familia"),
            size = 28, color = An.muted, modifier = Modifier.fillMaxWidth(), align = TextAlign.Center,
        )
    }
}
