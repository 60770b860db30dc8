/*
 * Renders the full-screen picker where apps are assigned to one of three tabs, with labels given
 * in Russian, English and Spanish through tr. The caller owns all state: the app list, the
 * selected tab, per-tab counts, the set of checked package names and the search query come in as
 * parameters, and every change goes back out through onQuery, onTab, onToggle and onBack. Each app
 * row reports a tap as its package name, and the caller is expected to update current and counts,
 * which redraws the screen. While typing is true, the header and the bottom block are left out so
 * the search field and list get the freed height.
 */
package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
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
import com.telvenix.data.InstalledApps
import com.telvenix.logic.tr

// Фон карточки пояснения режима.
private val Chip = Color(0xFFE2E1DB)

/** Выбор приложений по вкладкам. Лаймовая шапка «Приложения» + «Назад»;
 *  список с чекбоксами; снизу карточка пояснения режима,
 *  «Выбрано: N» и лаймовая «Готово». */
@Composable
internal fun IndustrialApps(
    apps: List<InstalledApps.Entry>?,
    tab: Int,
    counts: List<Int>,
    current: Set<String>,
    query: String,
    typing: Boolean,
    keyboardOptions: KeyboardOptions,
    keyboardActions: KeyboardActions,
    note: (String) -> String?,
    onQuery: (String) -> Unit,
    onTab: (Int) -> Unit,
    onToggle: (String) -> Unit,
    onBack: () -> Unit,
) {
    val ink = Ind.ink
    // System-bar and IME padding keep the framed content clear of the status bar and above the
    // on-screen keyboard.
    Box(
        Modifier.fillMaxSize().background(Ind.ivory)
            .systemBarsPadding().imePadding().padding(14.ip)
    ) {
        // Clipping and bordering with the same IndCut shape keeps child backgrounds, such as the
        // lime header, inside the frame's outline.
        Column(
            Modifier.fillMaxSize().clip(IndCut(40.ip)).border(7.ip, ink, IndCut(40.ip))
        ) {
            // The header is skipped while typing, so the back action is then only reachable
            // through the Done button's hidden block or the system back.
            if (!typing) {
                // Лаймовая шапка: иконка «Назад» + «Приложения».
                Row(
                    Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Because the parent row measures at IntrinsicSize.Min, fillMaxHeight makes
                    // this back column as tall as the title text, but never shorter than 170.
                    Column(
                        Modifier.width(120.ip).fillMaxHeight().heightIn(min = 170.ip)
                            .clip(IndCut(30.ip, tl = false, tr = false, bl = false))
                            .background(Ind.lime)
                            .clickable(onClick = onBack)
                            .semantics { contentDescription = tr("Назад", "Back", "Atrás") }
                            .padding(top = 26.ip),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        IndIcon(R.drawable.ind_ic_apps, 62, ink)
                        IndBackArrow(ink, 40)
                    }
                    IndDisplay(
                        tr("Приложения", "Apps", "Apps"),
                        96, ink,
                        Modifier.weight(1f).padding(start = 34.ip, top = 20.ip, end = 30.ip, bottom = 20.ip),
                        maxLines = 2,
                    )
                }
            }

            // weight(1f) gives this column all the height left between the header and the bottom
            // block; with the header hidden, the top padding grows from 6 to 30 to keep the search
            // field off the frame edge.
            Column(
                Modifier.weight(1f).padding(horizontal = 36.ip)
                    .padding(top = if (typing) 30.ip else 6.ip),
                verticalArrangement = Arrangement.spacedBy(22.ip)
            ) {
                // Поле поиска.
                Row(
                    Modifier.fillMaxWidth().heightIn(min = 96.ip)
                        .clip(IndCut(14.ip)).border(2.dp, ink, IndCut(14.ip))
                        .padding(horizontal = 28.ip),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IndIcon(R.drawable.ind_ic_search, 46, ink)
                    Spacer(Modifier.width(24.ip))
                    BasicTextField(
                        value = query, onValueChange = onQuery, singleLine = true,
                        textStyle = TextStyle(
                            color = ink, fontSize = 34.isp, fontFamily = RobotoCondensed
                        ),
                        cursorBrush = SolidColor(ink),
                        keyboardOptions = keyboardOptions,
                        keyboardActions = keyboardActions,
                        modifier = Modifier.weight(1f),
                        decorationBox = { inner ->
                            if (query.isEmpty()) {
                                // The placeholder is drawn only while the query is empty, and
                                // inner() is drawn after it so the cursor sits on top.
                                IndText(
                                    tr(
                                        "Приложение или название", "App or name", "App o nombre"
                                    ),
                                    34, Ind.muted, maxLines = 1
                                )
                            }
                            inner()
                        }
                    )
                }

                // The pairs are listed in tab order 0, 1, 2, matching the hint texts below, so
                // counts must hold at least three entries, one per tab.
                IndustrialSegmented(
                    listOf(
                        tr("Закрытые", "Blocked", "Bloqueadas") to counts[0].toString(),
                        tr("Всегда доступны", "Always available", "Siempre disponibles") to
                                counts[1].toString(),
                        tr("Для школы", "For school", "Para la escuela") to counts[2].toString()
                    ),
                    tab, onTab
                )

                // weight(1f) lets the list take the space under the segmented control, so the list
                // scrolls instead of pushing the bottom block off screen.
                Box(Modifier.weight(1f)) {
                    // A null list means the apps are still loading, so a centred loader is shown;
                    // an empty list instead draws an empty LazyColumn.
                    if (apps == null) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            AppLoader(ink)
                        }
                    } else {
                        // Выбранные — всегда сверху списка, остальные — ниже.
                        val shown = apps
                            .filter {
                                // A blank query, including spaces only, shows every app; otherwise
                                // matching is a case-insensitive substring test on the label, so
                                // "map" matches both "Maps" and "Road Map".
                                query.isBlank() ||
                                    it.label.contains(query, ignoreCase = true)
                            }
                            .let { list ->
                                list.filter { it.pkg in current } + list.filter { it.pkg !in current }
                            }
                        // Checked apps are moved ahead of the rest while each group keeps its
                        // input order: for A, B, C with only B checked, the list reads B, A, C.
                        LazyColumn(Modifier.fillMaxSize()) {
                            // Keying by pkg keeps each row's identity when a toggle moves it
                            // between the checked and unchecked groups; package names must be
                            // unique, since LazyColumn rejects duplicate keys.
                            items(shown, key = { it.pkg }) { app ->
                                IndAppRow(
                                    app, app.pkg in current, note(app.pkg),
                                    onClick = { onToggle(app.pkg) }
                                )
                            }
                        }
                    }
                }
            }

            // Нижний блок: пояснение режима + «Выбрано: N» + «Готово».
            if (!typing) {
                // The bottom block sits outside the weighted column, so it keeps its natural
                // height and the list shrinks to make room for it.
                Column(
                    Modifier.padding(start = 36.ip, top = 14.ip, end = 36.ip, bottom = 30.ip),
                    verticalArrangement = Arrangement.spacedBy(16.ip)
                ) {
                    Row(
                        Modifier.fillMaxWidth()
                            .clip(IndCut(16.ip))
                            .background(Chip)
                            .padding(horizontal = 28.ip, vertical = 22.ip),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        IndIcon(R.drawable.ind_ic_info_disc, 60, ink)
                        Spacer(Modifier.width(26.ip))
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.ip)) {
                            // Each branch yields a bold headline and a muted detail line; any tab
                            // other than 0 or 1 falls to the school-mode text.
                            val hints = when (tab) {
                                0 -> tr(
                                    "Выбранные приложения закрыты для ребёнка.",
                                    "Checked apps are blocked for your child.",
                                    "Las apps marcadas están bloqueadas para tu hijo."
                                ) to tr(
                                    "Ребёнок не сможет открыть их никогда.",
                                    "Your child won't be able to open them at all.",
                                    "Tu hijo no podrá abrirlas nunca."
                                )
                                1 -> tr(
                                    "Работают вне часов, после лимита и с интернетом.",
                                    "They work outside hours, after the limit and " +
                                        "with internet.",
                                    "Funcionan fuera del horario, tras el límite y con internet."
                                ) to tr(
                                    "Время в них не считается. Например: мессенджер для связи " +
                                        "с вами, карты.",
                                    "Time in them isn't counted. For example: a messenger to " +
                                        "reach you, maps.",
                                    "Su tiempo no se cuenta. Por ejemplo: un mensajero para " +
                                        "hablar contigo, mapas."
                                )
                                else -> tr(
                                    "Только они открываются в режиме «Школа».",
                                    "Only these open in School mode.",
                                    "Solo estas se abren en el modo Escuela."
                                ) to tr(
                                    "Например: электронный дневник, калькулятор, словарь.",
                                    "For example: school diary, calculator, dictionary.",
                                    "Por ejemplo: agenda escolar, calculadora, diccionario."
                                )
                            }
                            // hints.first is the bold headline and hints.second the muted example
                            // line below it.
                            IndText(hints.first, 28, ink, weight = FontWeight.Bold)
                            IndText(hints.second, 26, Ind.muted)
                        }
                    }
                    Row(verticalAlignment = Alignment.Bottom) {
                        IndText(
                            tr("Выбрано: ", "Selected: ", "Seleccionadas: "),
                            32, ink, maxLines = 1
                        )
                        // counts[tab] is the number shown after "Selected: ", so tab has to be a
                        // valid index into counts.
                        IndDisplay(counts[tab].toString(), 40, ink, maxLines = 1)
                    }
                    // Done calls the same onBack as the header, so leaving the screen is the only
                    // action; the selections have already been reported through onToggle.
                    Row(
                        Modifier.fillMaxWidth().heightIn(min = 120.ip)
                            .clip(IndCut(18.ip)).background(Ind.lime)
                            .clickable(onClick = onBack),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        IndIcon(R.drawable.ind_ic_check, 64, ink)
                        Spacer(Modifier.width(30.ip))
                        IndDisplay(tr("Готово", "Done", "Listo"), 52, ink, maxLines = 1)
                    }
                }
            }
        }
    }
}

// Строка приложения: иконка, название, квадрат-галка и разделитель.
@Composable
private fun IndAppRow(
    app: InstalledApps.Entry, checked: Boolean, note: String?, onClick: () -> Unit,
) {
    // Draws one app as a tappable row with a checkbox look, followed by a thin divider.
    val ink = Ind.ink
    Column {
        // The whole row is the click target, and its semantics describe it as a checkbox whose
        // state is taken from checked, so accessibility services read it as checked or unchecked.
        Row(
            Modifier.fillMaxWidth().heightIn(min = 106.ip).clickable(onClick = onClick)
                .semantics {
                    role = Role.Checkbox
                    // ToggleableState(checked) maps true to On and false to Off.
                    toggleableState = ToggleableState(checked)
                }
                .padding(horizontal = 14.ip, vertical = 12.ip),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // AppIcon keeps a fixed 78 slot even when an app has no icon, so labels in all rows
            // line up.
            AppIcon(app, 78.ip)
            Spacer(Modifier.width(36.ip))
            Column(
                Modifier.weight(1f)
            ) {
                IndText(
                    app.label, 36, ink,
                    weight = FontWeight.Medium, maxLines = 2
                )
                // A null note adds no second line, so the row keeps only its label.
                if (note != null) {
                    IndText(
                        note, 24, Ind.muted, maxLines = 2
                    )
                }
            }
            Spacer(Modifier.width(16.ip))
            // When checked, the square is filled with the panel colour and shows a lime check;
            // when unchecked, it is transparent with only the ink border.
            Box(
                Modifier.size(64.ip).clip(IndCut(8.ip))
                    .background(if (checked) Ind.panel else Color.Transparent)
                    .border(2.dp, ink, IndCut(8.ip)),
                contentAlignment = Alignment.Center
            ) {
                if (checked) {
                    IndIcon(
                        R.drawable.ind_ic_check, 44, Ind.lime
                    )
                }
            }
        }
        // The divider uses ink at 20% alpha, so it stays lighter than the row text and borders.
        Box(Modifier.fillMaxWidth().height(1.dp).background(ink.copy(alpha = 0.2f)))
    }
}

/** Значок приложения; без значка — пустое место того же размера. The app's icon, or a blank of its size. */
@Composable
fun AppIcon(app: InstalledApps.Entry, size: Dp) {
    // Copying app.icon into a local val lets the null check smart-cast it for Image.
    val icon = app.icon
    if (icon != null) Image(icon, null, Modifier.size(size)) else Spacer(Modifier.size(size))
}
