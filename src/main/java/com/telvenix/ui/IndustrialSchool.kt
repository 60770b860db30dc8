/*
 * Renders the School mode settings screen from a SchoolPlan, in four parts: a master switch, a
 * schedule rule, a location rule and an entry to the school apps list. The screen keeps no state
 * of its own. Every edit builds a changed copy of the plan and passes it to save, and the caller
 * must recompose with the new plan for the change to appear. Map, apps, premium, current position
 * and the pasted place text go out through their own callbacks. IndRuleBlock frames each rule with
 * a header that may hold a switch. IndRadiusStep and IndOutlineAction are the reused buttons, and
 * Chip is the shared light fill.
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.telvenix.R
import com.telvenix.data.SchoolPlan
import com.telvenix.logic.Lang
import com.telvenix.logic.tr

import java.time.DayOfWeek
import java.time.format.TextStyle
import java.util.Locale

/**
 * Экран режима «Школа»: главный переключатель, правила по расписанию и по месту,
 * выбор приложений для школы. Лаймовый цвет — на отметках дней недели.
 */
@Composable
fun IndustrialSchool(
    plan: SchoolPlan,
    local: Boolean,
    placeAllowed: Boolean,
    premiumReadOnly: Boolean,
    locating: Boolean,
    placeText: String,
    placeError: String?,
    /** На этом телефоне не выдано «Разрешить всегда» для местоположения. */
    placePermMissing: Boolean,
    save: (SchoolPlan) -> Unit,
    onPremium: () -> Unit,
    openMap: () -> Unit,
    onUsePlace: () -> Unit,
    onPlaceText: (String) -> Unit,
    applyPlaceText: () -> Unit,
    onApps: () -> Unit,
) {
    // One cut shape is shared by all seven weekday tiles, so every tile gets the same corners and
    // the shape is built once per composition rather than once per tile.
    val shape = IndCut(10.ip)

    // Каждое действие сохраняет весь план целиком.
    // ── Главный рубильник ────────────────────────────────────────────────
    IndustrialSwitchRow(
        text = tr("Включить режим «Школа»", "Turn on School mode", "Activar el modo Escuela"),
        checked = plan.enabled,
        onChange = { save(plan.copy(enabled = it)) },
    )
    // The note always sits under the master switch, whether plan.enabled is true or false.
    IndustrialNote(
        tr(
            "Пока режим идёт, открываются только приложения для школы, звонки работают. Время в лимит не идёт.",
            "While it's on, only school apps open and calls work. This time doesn't count toward the limit.",
            "Mientras está activo, solo se abren las apps para la escuela y las llamadas funcionan. Este tiempo no cuenta para el límite.",
        ),
    )

    // ── По расписанию: квадраты дней ─────────────────────────────────────
    IndRuleBlock(
        icon = R.drawable.ind_ic_clock_bold,
        title = tr("По расписанию", "By schedule", "Por horario"),
        on = plan.bySchedule,
        onToggle = { save(plan.copy(bySchedule = it)) },
    ) {
        // Turning the schedule rule off hides the day tiles and time fields but leaves days,
        // fromMin and toMin in the plan untouched, so switching the rule back on restores the
        // earlier selection.
        if (plan.bySchedule) {
            // The day tiles are direct children of this Row, so each weight(1f) gives one of the
            // seven equal shares of the width left after the 8-unit gaps.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.ip),
            ) {
                // DayOfWeek.entries follows enum order from MONDAY to SUNDAY, so the row always
                // starts on Monday whatever Lang.locale is; only the labels are localised.
                DayOfWeek.entries.forEach { d ->
                    val on = d in plan.days
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = 90.ip)
                            .clip(shape)
                            .background(if (on) Ind.lime else Chip)
                            .clickable {
                                // The captured on decides the direction of the toggle: a tile that
                                // is in days is removed with minus, and any other tile is added
                                // with plus. For example, days {MONDAY, TUESDAY} and a tap on
                                // TUESDAY saves {MONDAY}.
                                save(plan.copy(days = if (on) plan.days - d else plan.days + d))
                            }
                            .semantics {
                                // Role.Checkbox together with toggleableState lets accessibility
                                // services announce each tile as a checked or unchecked box,
                                // because the Box itself carries only a plain clickable.
                                role = Role.Checkbox
                                // ToggleableState(on) maps true to On and false to Off; the
                                // indeterminate state is never produced here.
                                toggleableState = ToggleableState(on)
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The short name comes from Lang.locale and gets an upper-case first
                        // character, so a lower-case short name gets a capital initial, while
                        // names that already start with a capital, such as "Mon", stay the same.
                        IndDisplay(
                            text = d.getDisplayName(TextStyle.SHORT, Lang.locale)
                                .replaceFirstChar { it.uppercase() },
                            sizePx = 36,
                            color = if (on) Ind.ink else Ind.muted,
                            maxLines = 1,
                        )
                    }
                }
            }
            // Both time fields take equal halves of the row and each saves only its own end of the
            // range. fromMin and toMin are passed through as minutes of the day, exactly as
            // IndTimeField reports them.
            Row(horizontalArrangement = Arrangement.spacedBy(24.ip)) {
                IndTimeField(
                    label = tr("С", "From", "Desde"),
                    minOfDay = plan.fromMin,
                    modifier = Modifier.weight(1f),
                    onChange = { save(plan.copy(fromMin = it)) },
                )
                IndTimeField(
                    label = tr("До", "Until", "Hasta"),
                    minOfDay = plan.toMin,
                    modifier = Modifier.weight(1f),
                    onChange = { save(plan.copy(toMin = it)) },
                )
            }
        } else {
            // This note replaces the tiles and time fields whenever bySchedule is false.
            IndustrialNote(
                tr(
                    "Выключено — по дням и часам режим не включится.",
                    "Off — the mode won't turn on by days and hours.",
                    "Desactivado: el modo no se activará por días y horas.",
                ),
            )
        }
    }

    // ── По месту ─────────────────────────────────────────────────────────
    if (!placeAllowed) {
        // In the locked variant, on and onToggle are both null, so IndRuleBlock draws no switch,
        // the header is not clickable and byPlace cannot be changed from this screen.
        IndRuleBlock(
            icon = R.drawable.ind_ic_pin,
            title = tr("По месту", "By location", "Por ubicación"),
            on = null,
            onToggle = null,
        ) {
            // Tapping the lock only calls onPremium; this block saves nothing to the plan.
            PremiumLock(
                text = tr("Когда телефон в школе", "When the phone is at school", "Cuando el teléfono está en la escuela"),
                onClick = onPremium,
            )
            // The note is shown only when premiumReadOnly is set, under the lock.
            if (premiumReadOnly) {
                IndustrialNote(
                    tr(
                        "Premium оформляется на телефоне родителя.",
                        "Premium is purchased on the parent's phone.",
                        "Premium se compra en el teléfono de los padres.",
                    ),
                )
            }
        }
    } else {
        // In the full variant, the header switch flips byPlace. The place editor below stays
        // visible even while the rule is off, so a place can be set before the rule is enabled.
        IndRuleBlock(
            icon = R.drawable.ind_ic_pin,
            title = tr("По месту", "By location", "Por ubicación"),
            on = plan.byPlace,
            onToggle = { save(plan.copy(byPlace = it)) },
        ) {
            // hasPlace chooses between the coordinates row with the radius stepper and a red
            // warning. The radius can only be changed once a place exists.
            if (plan.hasPlace) {
                // Место на карте: обведённая строка, по нажатию открывает карту.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 96.ip)
                        .clip(IndCut(12.ip))
                        .border(1.5.dp, Ind.ink.copy(alpha = 0.45f), IndCut(12.ip))
                        .clickable(onClick = openMap)
                        .padding(horizontal = 26.ip),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The pin icon, the weighted school label, the muted "On map" hint and the
                    // chevron share one row, and the row's whole area opens the map through
                    // openMap.
                    IndIcon(R.drawable.ind_ic_pin, 50, Ind.ink)
                    Spacer(Modifier.width(22.ip))
                    // Locale.US fixes a dot as the decimal separator, so the comma between
                    // latitude and longitude stays unambiguous in locales that use a decimal
                    // comma. Four decimals are kept, for example 55.751234 and 37.618423 become
                    // "55.7512, 37.6184".
                    val coords = "%.4f, %.4f".format(Locale.US, plan.lat, plan.lon)
                    IndText(
                        tr("Школа ($coords)", "School ($coords)", "Escuela ($coords)"),
                        sizePx = 32,
                        color = Ind.ink,
                        modifier = Modifier.weight(1f),
                        maxLines = 2,
                    )
                    IndText(
                        tr("На карте", "On map", "En el mapa"),
                        sizePx = 26,
                        color = Ind.muted,
                        maxLines = 1,
                    )
                    Spacer(Modifier.width(12.ip))
                    IndChevron(Ind.ink, 28)
                }
                // Радиус: − [ N м ] +, шаг 50 м, от 100 до 1000 м.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The "Radius" label takes all the width the bordered stepper leaves free,
                    // pushing the stepper to the end of the row.
                    IndText(
                        tr("Радиус", "Radius", "Radio"),
                        sizePx = 32,
                        color = Ind.ink,
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                    )
                    // IntrinsicSize.Min makes this row exactly as tall as its tallest child, so
                    // the 2 dp divider boxes that use fillMaxHeight stretch to the stepper height
                    // instead of being unbounded.
                    Row(
                        Modifier
                            .height(IntrinsicSize.Min)
                            .clip(IndCut(12.ip))
                            .border(2.dp, Ind.ink, IndCut(12.ip)),
                    ) {
                        // A step down subtracts 50 and clamps at 100. For example, 150 becomes
                        // 100, and 100 stays 100, so repeated taps at the floor save the same
                        // value again.
                        IndRadiusStep(
                            icon = R.drawable.ind_ic_minus,
                            description = tr("Меньше", "Less", "Menos"),
                            onClick = { save(plan.copy(radiusM = (plan.radiusM - 50).coerceAtLeast(100))) },
                        )
                        // A thin ink bar separates the minus button from the value box; its height
                        // comes from the intrinsic measure above.
                        Box(Modifier.width(2.dp).fillMaxHeight().background(Ind.ink))
                        Box(
                            Modifier
                                .width(230.ip)
                                .heightIn(min = 92.ip),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Only the unit word differs by language: "м" for Russian and "m" for
                            // English and Spanish. The number is radiusM as stored.
                            IndDisplay(
                                text = tr("${plan.radiusM} м", "${plan.radiusM} m", "${plan.radiusM} m"),
                                sizePx = 50,
                                color = Ind.ink,
                                maxLines = 1,
                            )
                        }
                        Box(Modifier.width(2.dp).fillMaxHeight().background(Ind.ink))
                        // A step up adds 50 and clamps at 1000. For example, 980 becomes 1000, and
                        // 1000 stays 1000.
                        IndRadiusStep(
                            icon = R.drawable.ind_ic_plus,
                            description = tr("Больше", "More", "Más"),
                            onClick = { save(plan.copy(radiusM = (plan.radiusM + 50).coerceAtMost(1000))) },
                        )
                    }
                }
            } else {
                // The warning uses the danger colour and bold weight so it stands out from the
                // muted notes around it.
                IndText(
                    tr("Место школы ещё не выбрано", "School location not set yet", "Aún no se eligió la ubicación de la escuela"),
                    sizePx = 30,
                    color = Ind.danger,
                    weight = FontWeight.Bold,
                )
            }

            // Taking the current position makes sense only on the phone that is physically at
            // school, so the action exists only when local. While locating is true the button
            // ignores taps, so onUsePlace is not called a second time.
            if (local) {
                // While locating is true, the label switches to the progress text, and
                // IndOutlineAction both turns off the click and greys the icon and label.
                IndOutlineAction(
                    icon = R.drawable.ind_ic_location_target,
                    label = if (locating) {
                        tr("Определяю место…", "Getting location…", "Obteniendo ubicación…")
                    } else {
                        tr(
                            "Я сейчас в школе — запомнить это место",
                            "I'm at the school now — save this place",
                            "Estoy en la escuela ahora: guardar este lugar",
                        )
                    },
                    enabled = !locating,
                    onClick = onUsePlace,
                )
            }

            // Или вставить ссылку из Карт / координаты.
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 92.ip)
                    .clip(IndCut(12.ip))
                    .border(
                        2.dp,
                        if (placeError != null) Ind.danger else Ind.ink.copy(alpha = 0.45f),
                        IndCut(12.ip),
                    )
                    .padding(horizontal = 26.ip),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The field is fully controlled: it shows placeText and reports each edit through
                // onPlaceText. If the caller does not feed the new text back, typed characters
                // disappear on the next recomposition.
                BasicTextField(
                    value = placeText,
                    onValueChange = onPlaceText,
                    singleLine = true,
                    textStyle = androidx.compose.ui.text.TextStyle(
                        color = Ind.ink,
                        fontSize = 30.isp,
                        fontFamily = RobotoCondensed,
                    ),
                    cursorBrush = SolidColor(Ind.ink),
                    modifier = Modifier.weight(1f),
                    decorationBox = { inner ->
                        if (placeText.isEmpty()) {
                            // The placeholder is drawn only while placeText is empty. inner() is
                            // still called after it, so the cursor and text layout are always
                            // present under the placeholder.
                            IndText(
                                tr(
                                    "Ссылка из Карт или координаты",
                                    "Maps link or coordinates",
                                    "Enlace de Mapas o coordenadas",
                                ),
                                sizePx = 30,
                                color = Ind.muted,
                                maxLines = 1,
                            )
                        }
                        inner()
                    },
                )
            }
            // isNotBlank hides the save button when the input is empty or only whitespace.
            // applyPlaceText takes no argument, so the caller must apply the text it already
            // holds.
            if (placeText.isNotBlank()) {
                IndOutlineAction(
                    icon = R.drawable.ind_ic_check,
                    label = tr("Сохранить место", "Save place", "Guardar lugar"),
                    enabled = true,
                    onClick = applyPlaceText,
                )
            }
            // When placeError is set, the message appears here and the field border above also
            // turns to the danger colour. Both signals come from the same non-null check.
            if (placeError != null) IndText(placeError, sizePx = 28, color = Ind.danger)

            // The permission hint appears only while the location rule is on; with byPlace off,
            // nothing here mentions access.
            if (plan.byPlace) {
                // Подсказка о доступе к местоположению.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(IndCut(14.ip))
                        .border(1.5.dp, Ind.ink.copy(alpha = 0.3f), IndCut(14.ip))
                        .padding(horizontal = 26.ip, vertical = 22.ip),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The round dark badge with the pin matches the header panel colours,
                    // Ind.panel and Ind.onPanel.
                    Box(
                        Modifier.size(70.ip).clip(CircleShape).background(Ind.panel),
                        contentAlignment = Alignment.Center,
                    ) { IndIcon(R.drawable.ind_ic_pin, 40, Ind.onPanel) }
                    Spacer(Modifier.width(24.ip))
                    Column(Modifier.weight(1f)) {
                        IndText(
                            tr(
                                "Требуется доступ к местоположению",
                                "Location access is needed",
                                "Hace falta acceso a la ubicación",
                            ),
                            sizePx = 30,
                            color = Ind.ink,
                            weight = FontWeight.Bold,
                        )
                        // Three cases. On this phone without "Allow all the time" the instruction
                        // is shown in danger colour. On this phone with access granted a short
                        // muted note is shown. On another phone placePermMissing is ignored
                        // and the text points to the child's phone.
                        IndText(
                            if (local && placePermMissing) {
                                tr(
                                    "Выдайте «Местоположение: Разрешить всегда»: Настройки → Разрешения.",
                                    "Grant “Location: Allow all the time”: Settings → Permissions.",
                                    "Concede «Ubicación: Permitir todo el tiempo»: Ajustes → Permisos.",
                                )
                            } else if (local) {
                                tr(
                                    "Доступ выдан на этом телефоне.",
                                    "Access is granted on this phone.",
                                    "El acceso está concedido en este teléfono.",
                                )
                            } else {
                                tr(
                                    "Доступ выдаётся на телефоне ребёнка: «Местоположение: Разрешить всегда».",
                                    "It's granted on your child's phone: “Location: Allow all the time”.",
                                    "Se concede en el teléfono de tu hijo: «Ubicación: Permitir todo el tiempo».",
                                )
                            },
                            sizePx = 26,
                            color = if (local && placePermMissing) Ind.danger else Ind.muted,
                        )
                    }
                }
            }
        }
    }

    // ── Приложения для школы ─────────────────────────────────────────────
    Column(
        Modifier
            .fillMaxWidth()
            .clip(IndCut(20.ip))
            .border(
                1.5.dp,
                if (plan.apps.isEmpty() && plan.enabled) Ind.danger else Ind.ink.copy(alpha = 0.45f),
                IndCut(20.ip),
            ),
    ) {
        // The whole dark header row, not only the chevron, calls onApps when tapped.
        Row(
            Modifier
                .fillMaxWidth()
                .background(Ind.panel)
                .clickable(onClick = onApps)
                .padding(horizontal = 26.ip, vertical = 22.ip),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IndIcon(R.drawable.ind_ic_apps, 50, Ind.onPanel)
            Spacer(Modifier.width(20.ip))
            Column(Modifier.weight(1f)) {
                IndDisplay(
                    text = tr("Приложения для школы", "School apps", "Apps para la escuela"),
                    sizePx = 40,
                    color = Ind.onPanel,
                    maxLines = 2,
                )
                IndText(
                    tr(
                        "Выберите, какие будут открываться",
                        "Choose which ones will open",
                        "Elige cuáles se abrirán",
                    ),
                    sizePx = 24,
                    color = Ind.panelMuted,
                    maxLines = 2,
                )
            }
            IndChevron(Ind.onPanel, 28)
        }
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 26.ip, vertical = 22.ip),
            verticalArrangement = Arrangement.spacedBy(14.ip),
        ) {
            // The colour check matches the border check above. An empty app list is shown in the
            // danger colour only while the mode is enabled, so an empty list with the mode off
            // stays neutral.
            IndText(
                text = if (plan.apps.isEmpty()) {
                    tr(
                        "Не выбраны — в школе откроются только звонки",
                        "None selected — only calls will work at school",
                        "Ninguna elegida: en la escuela solo funcionarán las llamadas",
                    )
                } else {
                    // The count is the size of plan.apps; this screen never lists which apps were
                    // chosen.
                    tr("Выбрано: ${plan.apps.size}", "Selected: ${plan.apps.size}", "Elegidas: ${plan.apps.size}")
                },
                sizePx = 30,
                color = if (plan.apps.isEmpty() && plan.enabled) Ind.danger else Ind.ink,
                weight = FontWeight.Medium,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                IndIcon(R.drawable.ind_ic_info_disc, 44, Ind.ink)
                Spacer(Modifier.width(18.ip))
                IndText(
                    tr(
                        "В школе открываются школьные и всегда доступные приложения.",
                        "At school, school apps and always-available apps open.",
                        "En la escuela se abren las apps escolares y las siempre disponibles.",
                    ),
                    sizePx = 26,
                    color = Ind.muted,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

// ── Повторяющиеся блоки ──────────────────────────────────────────────────

@Composable
private fun IndRuleBlock(
    icon: Int,
    title: String,
    on: Boolean?,
    onToggle: ((Boolean) -> Unit)?,
    content: @Composable () -> Unit,
) {
    // Builds one bordered rule card: a dark header row with the icon, the title and an optional
    // switch, then the caller's content in a padded column.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(IndCut(20.ip))
            .border(1.5.dp, Ind.ink.copy(alpha = 0.45f), IndCut(20.ip)),
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .background(Ind.panel)
                .let {
                    // The header becomes clickable and gains switch semantics only when both on
                    // and onToggle are non-null. A tap anywhere on the header calls onToggle(!on),
                    // so on = true saves false.
                    if (on != null && onToggle != null) {
                        it.clickable(onClick = { onToggle(!on) })
                            .semantics {
                                role = Role.Switch
                                toggleableState = ToggleableState(on)
                            }
                    } else it
                }
                .padding(horizontal = 26.ip, vertical = 18.ip),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IndIcon(icon, 50, Ind.onPanel)
            Spacer(Modifier.width(22.ip))
            IndDisplay(
                title,
                44,
                Ind.onPanel,
                modifier = Modifier.weight(1f),
                maxLines = 2,
            )
            // The caption and toggle depend only on on being non-null. IndToggle gets no callback,
            // so the header row click above is the only way to change it.
            if (on != null) {
                IndText(
                    tr("Включить\nправило", "Turn on\nthe rule", "Activar\nla regla"),
                    sizePx = 22,
                    color = Ind.panelMuted,
                    maxLines = 2,
                    align = TextAlign.End,
                )
                Spacer(Modifier.width(16.ip))
                // The toggle receives the fixed dark grey colour and the current on value; its
                // look follows the plan rather than holding its own state.
                IndToggle(
                    checked = on,
                    color = Color(0xFF4A4D4B),
                )
            }
        }
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.ip, vertical = 24.ip),
            verticalArrangement = Arrangement.spacedBy(20.ip),
        ) {
            // The caller's content is laid out with a 20-unit gap between its children.
            content()
        }
    }
}

/**
 * A square, tappable step button for the radius stepper. It shows only an icon, so the description
 * is set as contentDescription for screen readers.
 */
@Composable
private fun IndRadiusStep(
    icon: Int,
    description: String,
    onClick: () -> Unit,
) {
    Box(
        Modifier
            .size(92.ip)
            .clickable(onClick = onClick)
            .semantics { contentDescription = description },
        contentAlignment = Alignment.Center,
    ) {
        IndIcon(icon, 44, Ind.ink)
    }
}

/**
 * A full-width, outlined button on the Chip fill. When enabled is false, the click is turned off
 * and both the icon and the label switch to the muted colour.
 */
@Composable
private fun IndOutlineAction(
    icon: Int,
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 92.ip)
            .clip(IndCut(12.ip))
            .background(Chip)
            .border(1.5.dp, Ind.ink.copy(alpha = 0.45f), IndCut(12.ip))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 24.ip),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IndIcon(icon, 46, if (enabled) Ind.ink else Ind.muted)
        Spacer(Modifier.width(20.ip))
        IndDisplay(
            label,
            34,
            if (enabled) Ind.ink else Ind.muted,
            modifier = Modifier.weight(1f),
            maxLines = 2,
        )
    }
}

/**
 * The light fill is shared by unselected day tiles and by the IndOutlineAction background.
 */
private val Chip = Color(0xFFE2E1DB)
