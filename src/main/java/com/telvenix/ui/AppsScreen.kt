package com.telvenix.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.telvenix.data.ControlSettings
import com.telvenix.data.InstalledApps
import com.telvenix.data.Prefs
import com.telvenix.logic.tr
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.telvenix.ui.`ComposableSingletons$AppsScreenKt` as L

/** Ставит или снимает приложение в списке текущей вкладки: закрытые, всегда доступные, школьные. */
internal fun toggle(
    prefs: ControlSettings, tab: MutableIntState, blocked: MutableState<Set<String>>,
    allowed: MutableState<Set<String>>, school: MutableState<Set<String>>, pkg: String,
) {
    fun Set<String>.flip() = if (pkg in this) this - pkg else this + pkg
    when (tab.intValue) {
        0 -> { blocked.value = blocked.value.flip(); prefs.blockedApps = blocked.value }
        1 -> { allowed.value = allowed.value.flip(); prefs.alwaysAllowed = allowed.value }
        else -> { school.value = school.value.flip(); prefs.school = prefs.school.copy(apps = school.value) }
    }
    (prefs as? Prefs)?.settingsDirty = true
}

/** An app that is in another list than the tab's says so. */
private fun note(tab: Int, pkg: String, blocked: Set<String>, allowed: Set<String>): String? = when {
    tab != 1 && pkg in allowed -> tr("Всегда доступно", "Always available", "Siempre disponible")
    tab != 0 && pkg in blocked -> tr("Закрыто", "Blocked", "Bloqueada")
    else -> null
}

/** Выбор приложений: закрытые, всегда доступные и школьные. */
@Composable
internal fun AppsScreen(prefs: ControlSettings, onDone: () -> Unit) {
    val ctx = LocalContext.current
    val style = LocalAppColors.current.style
    // The school sheet asks for the school apps tab (2) through AppsTabRequest; the request is used once.
    val tab = remember { mutableIntStateOf(AppsTabRequest.next.also { AppsTabRequest.next = 0 }) }
    val blocked = remember { mutableStateOf(prefs.blockedApps) }
    val allowed = remember { mutableStateOf(prefs.alwaysAllowed) }
    val school = remember { mutableStateOf(prefs.school.apps) }
    var query by remember { mutableStateOf("") }
    var apps by remember { mutableStateOf<List<InstalledApps.Entry>?>(null) }
    LaunchedEffect(Unit) {
        apps = loadAppsEntries { withContext(Dispatchers.IO) { InstalledApps.launchable(ctx).sortedWith(::installedAppLabelOrder) } }
    }
    val sets = listOf(blocked, allowed, school)
    val current = sets[tab.intValue].value
    val onToggle: (String) -> Unit = { pkg -> toggle(prefs, tab, blocked, allowed, school, pkg) }
    val noteOf: (String) -> String? = { pkg -> note(tab.intValue, pkg, blocked.value, allowed.value) }
    val shown = apps?.filter { query.isBlank() || it.label.contains(query, ignoreCase = true) }
    BackHandler(onBack = onDone)
    if (style == ThemeStyle.INDUSTRIAL) {
        IndustrialApps(shown, tab.intValue, sets.map { it.value.size }, current, query, query.isNotEmpty(),
            KeyboardOptions(imeAction = ImeAction.Search), KeyboardActions(), noteOf, { query = it }, { tab.intValue = it },
            onToggle, onDone)
        return
    }
    val titles = listOf(tr("Закрытые", "Blocked", "Bloqueadas"), tr("Всегда доступны", "Always allowed", "Siempre permitidas"),
        tr("Для школы", "For school", "Para la escuela"))
    Column(Modifier.fillMaxSize()) {
        SegmentedTabs(titles.mapIndexed { i, t -> t to sets[i].value.size.toString() }, tab.intValue, onIndex = { tab.intValue = it })
        AppTextField(query, { query = it }, Modifier.fillMaxWidth().padding(horizontal = 16.dp), label = L.searchFieldLabel, singleLine = true)
        LazyColumn(Modifier.weight(1f)) {
            // Each style heads the list in its own lettering.
            item(content = when (style) {
                ThemeStyle.WORLD -> L.worldAllAppsHeader
                ThemeStyle.BOARD -> L.boardAllAppsHeader
                ThemeStyle.NIGHT -> L.nightAllAppsHeader
                ThemeStyle.ANIME -> L.animeAllAppsHeader
                else -> L.allAppsHeader
            })
            items(shown.orEmpty(), key = { it.pkg }) { e ->
                Row(Modifier.fillMaxWidth().clickable { onToggle(e.pkg) }.padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    e.icon?.let { Image(it, null, Modifier.size(36.dp)) } ?: Spacer(Modifier.size(36.dp))
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(e.label)
                        noteOf(e.pkg)?.let { Muted(it) }
                    }
                    Checkbox(e.pkg in current, { onToggle(e.pkg) })
                }
            }
            when (style) {
                ThemeStyle.WORLD, ThemeStyle.BOARD -> item(content = L.worldBoardListEndSpacer)
                ThemeStyle.NIGHT -> item(content = L.nightListEndSpacer)
                ThemeStyle.ANIME -> item(content = L.animeListEndSpacer)
                else -> {}
            }
        }
        when (style) {
            ThemeStyle.NIGHT -> Box(Modifier.fillMaxWidth().clickable(onClick = onDone).padding(vertical = 12.dp), content = L.nightDoneLabel)
            ThemeStyle.PLAIN, ThemeStyle.NEON -> AppButton(onClick = onDone, Modifier.fillMaxWidth().padding(16.dp), content = L.plainDoneLabel)
            else -> AppButton(onClick = onDone, Modifier.fillMaxWidth().padding(16.dp), content = L.styledDoneLabel)
        }
    }
}
