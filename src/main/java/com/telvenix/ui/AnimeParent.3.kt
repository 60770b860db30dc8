package com.telvenix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyEvent
import com.telvenix.remote.FamilyRepository
import com.telvenix.remote.ServerFamily

@Composable
fun AnimeFamilyBody(
    repo: FamilyRepository, children: List<ChildState>, loaded: Boolean, problem: String?,
    alarms: List<FamilyEvent>, premium: Boolean,
    onOpen: (String) -> Unit, onAdd: () -> Unit, onEvents: () -> Unit,
    onSettings: () -> Unit, onChild: (String, String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Null means no child picker is shown. Otherwise it holds the section key ("tasks", "stats" or
    // "devices") to open once a child is chosen.
    var pick by remember { mutableStateOf<String?>(null) }
    // With exactly one child the picker is skipped and the section opens for that child. Otherwise
    // the requested section is kept in pick, which brings up the picker.
    val toChild: (String) -> Unit = { what ->
        if (children.size == 1) onChild(children.first().id, what) else pick = what
    }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Only this inner column scrolls. Its weight leaves room for the bottom navigation, which
        // stays fixed below it.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

        AnTopBar("bell", alarms.isNotEmpty(), onEvents)

        if (children.isNotEmpty()) {
            AnFamilyTitle(
                if (repo.isDemo) tr("Демо · ", "Demo · ", "Demo · ") + kidsCount(children.size)
                else kidsCount(children.size),
                onAdd,
            )

            AnFamilyWall(repo, children, onOpen)

            // With children already present, a load problem is shown as a note over the last known
            // data rather than the offline screen.
            if (problem != null) AnNote(
                tr("$problem — показываю последнее, что знаю", "$problem — showing the latest data I have", "$problem — muestro los últimos datos que tengo"),
                AnTone.PEACH, "warning",
                Modifier.padding(top = 30.np),
            )

            // The first child with pending tasks. It is shown only when there are no alarms,
            // because alarms take priority for the single notice slot.
            val waiting = children.firstOrNull { repo.tasksPending(it) > 0 }

            if (alarms.isNotEmpty()) {
                val first = alarms.first()
                // The notice shows the first alarm plus a count of the rest. With 3 alarms it
                // reads "<first> · 2 more".
                val more = if (alarms.size > 1) tr(
                    " · ещё ${alarms.size - 1}", " · ${alarms.size - 1} more", " · ${alarms.size - 1} más") else ""
                AnFamilyNotice("${first.text}$more") { openAlarms(onOpen, alarms) }
            } else if (waiting != null) {
                AnFamilyNotice(
                    tr("${waiting.name}: ждут вашего решения — ${repo.tasksPending(waiting)}",
                        "${waiting.name}: waiting for you — ${repo.tasksPending(waiting)}",
                        "${waiting.name}: esperan tu decisión — ${repo.tasksPending(waiting)}")) {
                    openWaiting(onChild, waiting)
                }
            }

            Row(Modifier.padding(start = 50.np, top = 34.np, end = 50.np, bottom = 40.np),
                horizontalArrangement = Arrangement.spacedBy(30.np), verticalAlignment = Alignment.Top) {
                AnFamilyButton(tr("Устройства", "Devices", "Dispositivos"), "phone", Modifier.weight(1f)) { toChild("devices") }
                // The crown icon marks the invite action for non-premium users.
                AnFamilyButton(tr("Пригласить", "Invite", "Invitar"), if (premium) "plus" else "crown", Modifier.weight(1f), onAdd)
            }
        } else if (!loaded && problem == null) {
            // The spinner appears only before the first load and while there is no error. Once a
            // problem exists, the offline screen with retry takes over.
            AnLoading()
        } else if (problem != null) {
            // Семью скачать НЕ удалось — это ошибка, не «данных нет».
            AnOffline(problem) { scope.retryLoad(repo) }
        } else {
        AnHero(
            R.drawable.an_ill_city_empty_nokids,
            tr("Наша семья", "Our family", "Nuestra familia"),
            tr("Семья начинается со знакомства", "A family starts with hello", "La familia empieza conociéndose"),
            tr("Пригласите ребёнка и найдите удобный ритм вместе.",
                "Invite your child and find a rhythm together.",
                "Invita a tu hijo y encontrad juntos vuestro ritmo."),
            imageHeight = 800,
        )

        AnHand(
            tr("Здесь скоро будет немного больше жизни",
                "Soon there'll be a bit more life here",
                "Pronto habrá un poco más de vida aquí"),
            size = 58, color = An.text,
            modifier = Modifier.padding(horizontal = 55.np, vertical = 30.np).fillMaxWidth(),
            3, TextAlign.Center, false,
        )
        AnText(
            tr("Добавьте ребёнка — появится код, который нужно ввести на его телефоне.",
                "Add a child — you'll get a code to enter on their phone.",
                "Añade un hijo: aparecerá un código para introducir en su teléfono."),
            size = 32, color = An.muted,
            modifier = Modifier.padding(horizontal = 55.np).fillMaxWidth(),
            maxLines = 3, textAlign = TextAlign.Center,
        )

        // Подсказка нужна только ещё не вошедшему в аккаунт.
        if (repo is ServerFamily && repo.accounts.collectAsState().value.isEmpty()) {
            AnNote(
                tr("Уже пользовались приложением на другом телефоне? Войдите — семья вернётся.",
                    "Used the app on another phone? Sign in and your family comes back.",
                    "¿Ya usaste la app en otro teléfono? Inicia sesión y tu familia volverá."),
                AnTone.LAVENDER, "profile",
                Modifier.padding(top = 30.np),
            )
            Box(Modifier.padding(horizontal = 55.np), contentAlignment = Alignment.TopStart) { AccountSection(repo) }
        }

        if (loaded) {
            PSection(tr("Под рукой", "Close at hand", "A mano"))
            AnButton(
                tr("Добавить ребёнка", "Add a child", "Añadir hijo"), AnTone.MINT,
                Modifier.padding(horizontal = 55.np).fillMaxWidth(), icon = "plus", onClick = onAdd,
            )
        }
        Row(Modifier.padding(start = 55.np, top = 30.np, end = 55.np),
            horizontalArrangement = Arrangement.spacedBy(32.np), verticalAlignment = Alignment.Top) {
            AnButton(tr("Уведомления", "Notifications", "Avisos"), AnTone.PAPER,
                Modifier.weight(1f), icon = "bell", onClick = onEvents)
            AnButton(tr("Настройки", "Settings", "Ajustes"), AnTone.PAPER,
                Modifier.weight(1f), icon = "settings", onClick = onSettings)
        }
        Spacer(Modifier.height(60.np))
        }
        }
        // Navigation is shown only when there are children. Index 0 marks this screen as the
        // selected tab.
        if (children.isNotEmpty()) AnimeParentNav(0) { navigateParent(toChild, onSettings, it) }
    }
    // Composed after the main Column. Both dismissal and a selection reset pick to null, which
    // removes the picker.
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
            // Cleared after navigating so the picker does not stay up on return.
            pick = null
        }
    }
}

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
