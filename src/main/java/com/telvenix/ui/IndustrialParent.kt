/*
 * Renders the family home screen as a scrolling column above a fixed dock and footer. The column
 * holds a header, demo and error notices, alarm stripes, numbered child cards and an add-child
 * button. IndFamilyBody only displays the state it is given (children, alarms, load flag, problem
 * text) and passes every tap to a callback, so loading and navigation stay with the caller. Alarms
 * are split by childId: alarms for a listed child go inside that child's card, and the rest appear
 * as standalone stripes. Each child card reads today's plan, usage and bonus through a
 * RemoteControlSettings built from the repository. It works out online and battery status by
 * comparing stored timestamps with the current clock.
 */
package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyEvent
import com.telvenix.remote.FamilyRepository
import com.telvenix.remote.ServerFamily
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.remember
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.telvenix.logic.formatDuration
import com.telvenix.logic.formatUsed
import com.telvenix.remote.RemoteControlSettings
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextGeometricTransform

/**
 * Caller supplies all data. Nothing is fetched here, so the screen changes only when the caller
 * recomposes it with new lists, a new loaded flag or new problem text.
 */
@Composable
fun IndustrialFamilyBody(
    repo: FamilyRepository,
    children: List<ChildState>,
    loaded: Boolean,
    problem: String?,
    alarms: List<FamilyEvent>,
    premium: Boolean,
    onOpen: (String) -> Unit,
    onAdd: () -> Unit,
    onEvents: () -> Unit,
    onSettings: () -> Unit,
) {
    Column(Modifier.fillMaxSize().background(Ind.ivory)) {
        // weight(1f) comes before verticalScroll, so this column takes only the height left after
        // the dock and footer. Those two therefore stay pinned at the bottom while the content
        // scrolls inside.
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(
                horizontal = 26.ip
            )
        ) {
            IndFamilyHeader(repo.isDemo)
            // The demo notice follows the same isDemo flag that the header uses for its DEMO
            // badge.
            if (repo.isDemo) IndText(
                tr(
                    "Демо-данные: вымышленные дети, изменения никуда не уходят. Выключить — в «Настройках».",
                    "Demo data: made-up children, changes go nowhere. Turn it off in Settings.",
                    "Datos de demostración: niños ficticios, los cambios no se envían. Desactívalo en Ajustes."
                ), sizePx = 24, color = Ind.muted, modifier = Modifier.padding(bottom = 14.ip)
            )
            // A problem does not hide the list. The children passed in are still drawn below,
            // which is why the message says it is showing the latest data.
            if (problem != null) IndText(
                tr(
                    "$problem — показываю последнее, что знаю",
                    "$problem — showing the latest data I have",
                    "$problem — muestro los últimos datos que tengo"
                ),
                26,
                Ind.danger,
                Modifier.padding(bottom = 14.ip),
                weight = FontWeight.Bold
            )
            // Alarms of children not in the list get their own stripe; the rest go on the child cards.
            alarms.filter { a -> children.none { it.id == a.childId } }.forEach { a ->
                IndAlarmStripe(
                    a.text,
                    Modifier.padding(bottom = 14.ip)
                ) { onOpen(a.childId) }
            }
            // Numbering starts at 1. Each alarm ends up in exactly one place, because the filter
            // above keeps only alarms whose childId matches none of the listed children. Example:
            // children a and b with alarms for a and c give a stripe for c above and an alarm
            // inside card 01 for a.
            children.forEachIndexed { i, c ->
                val pending = alarms.filter { it.childId == c.id }
                IndChildCard(repo, c, i + 1, pending, onOpen)
                Spacer(Modifier.height(14.ip))
            }
            // The loading line needs both conditions. Once a problem is set, the problem line
            // replaces it even while loaded is still false.
            if (!loaded && problem == null) IndText(
                tr("Загрузка…", "Loading…", "Cargando…"), 28, Ind.muted
            )
            // The empty-state hint appears only after loading has finished, so an empty list
            // during loading shows only the loading text.
            if (loaded && children.isEmpty()) {
                IndText(
                    tr(
                        "Добавьте ребёнка — появится код, который нужно ввести на его телефоне.",
                        "Add a child — you'll get a code to enter on their phone.",
                        "Añade un hijo: aparecerá un código para introducir en su teléfono."
                    ), sizePx = 30, color = Ind.ink, modifier = Modifier.padding(vertical = 14.ip)
                )
                // For any repository that is not a ServerFamily, the safe cast yields null and the
                // comparison with true is false. The sign-in hint therefore appears only for a
                // ServerFamily whose accounts flow currently holds an empty collection.
                if ((repo as? ServerFamily)?.accounts?.collectAsState()?.value?.isEmpty() == true) {
                    IndText(
                        tr(
                            "Уже пользовались приложением на другом телефоне? Войдите — семья вернётся.",
                            "Used the app on another phone? Sign in and your family comes back.",
                            "¿Ya usaste la app en otro teléfono? Inicia sesión y tu familia volverá."
                        ), sizePx = 26, color = Ind.muted
                    )
                    // The cast here cannot fail, because the condition above passes only for a
                    // ServerFamily.
                    AccountSection(repo as ServerFamily)
                }
            }
            // The first child can be added without premium: the label appears only when at least
            // one child exists and premium is false. The tap goes to onAdd in both cases, so any
            // premium check belongs to the caller.
            IndAddChildButton(needsPremium = children.isNotEmpty() && !premium, onClick = onAdd)
            Spacer(Modifier.height(20.ip))
        }

        Row(
            Modifier.fillMaxWidth().padding(
                start = 26.ip,
                end = 26.ip,
                top = 12.ip
            ),
            horizontalArrangement = Arrangement.spacedBy(15.ip),
            verticalAlignment = Alignment.Top
        ) {
            // Both dock buttons use weight(1f), so they split the row width evenly. Notifications
            // uses the dark variant and shows its badge dot whenever any alarm exists. Settings
            // uses the lime variant and never shows a badge.
            IndDockButton(
                tr("Уведомления", "Notifications", "Notificaciones"), R.drawable.ind_ic_bell,
                true, alarms.isNotEmpty(), Modifier.weight(1f), onEvents
            )
            IndDockButton(
                tr("Настройки", "Settings", "Ajustes"), R.drawable.ind_ic_gear,
                false, false, Modifier.weight(1f), onSettings
            )
        }
        // The footer sits outside the scrolling column, below the dock, so it is always visible.
        IndFooter()
    }
}

/** Family header: logo with the screen-time tag, family name, optional demo badge and tagline. */
@Composable
private fun IndFamilyHeader(demo: Boolean) {
    // The weight(1f) spacer pushes the bordered tag box to the right edge, whatever the width of
    // the logo and name.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = 18.ip),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(R.drawable.ic_minutly_symbol),
            contentDescription = null,
            modifier = Modifier.size(width = 34.ip, height = 50.ip),
        )
        Spacer(Modifier.width(10.ip))
        IndDisplay("Minutly", 40, Ind.ink, maxLines = 1)
        Spacer(Modifier.weight(1f))
        Column(
            Modifier
                .border(1.dp, Ind.ink.copy(alpha = .5f))
                .padding(horizontal = 12.ip, vertical = 6.ip),
        ) {
            IndMono("// SCREEN TIME", 15, Ind.muted)
            IndMono("FAMILY UNIT", 15, Ind.muted)
        }
    }
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = 6.ip, bottom = 12.ip),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title takes all the width left of the badge column and may wrap to two lines at its
        // large size.
        IndDisplay(
            tr("Наша семья", "Our family", "Nuestra familia"),
            150,
            Ind.ink,
            Modifier.weight(1f),
            maxLines = 2,
        )
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The DEMO pill is drawn only for demo repositories. The tagline below appears either
            // way.
            if (demo) {
                Row(
                    Modifier
                        .clip(RoundedCornerShape(50))
                        .background(Ind.lime)
                        .padding(horizontal = 18.ip, vertical = 8.ip),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IndIcon(R.drawable.ind_ic_demo_grid, 26, Ind.ink)
                    Spacer(Modifier.width(8.ip))
                    IndDisplay(tr("ДЕМО", "DEMO", "DEMO"), 34, Ind.ink, maxLines = 1)
                }
            }
            IndMono(
                tr("ЗАЩИЩАЕМ\nГЛАВНОЕ", "PROTECTING\nWHAT MATTERS", "PROTEGEMOS\nLO IMPORTANTE"),
                17,
                Ind.muted,
                Modifier.padding(top = 10.ip),
            )
        }
    }
}

/**
 * Карточка ребёнка: лайм-полоса с номером, портрет, имя и статус телефона,
 * использованное время с лимитом, строка статуса и алармы.
 */
@Composable
private fun IndChildCard(
    repo: FamilyRepository,
    child: ChildState,
    number: Int,
    alarms: List<FamilyEvent>,
    onOpen: (String) -> Unit,
) {
    // This is constructed on every composition of the card, so plan, used time and bonus always
    // reflect the current child value.
    val state = RemoteControlSettings(repo, child.id, child)
    val p = state.todayPlan
    // The device seen most recently stands for the phone. It is null when the child has no
    // devices, which selects the "not connected" label below.
    val device = child.devices.maxByOrNull { it.lastSeen }
    // Online means last seen under 300,000 ms ago. Example: 4 minutes gives 240,000 and counts as
    // online, while exactly 5 minutes counts as offline. The clock is read at composition, so the
    // dot changes only when the card recomposes.
    val online = device != null && System.currentTimeMillis() - device.lastSeen < 5 * 60_000L
    val pending = tasksPending(repo, child)
    // Заряд доверяем только если телефон недавно выходил на связь (не старее 2 ч) и значение
    // — валидные проценты.
    val battery = child.battery.takeIf {
        // The 2-hour window is 7,200,000 ms. A null result hides both the battery text and the
        // gauge, so values such as -1 or 101 show nothing at all.
        it in 0..100 && System.currentTimeMillis() - child.reportAt < 2 * 60 * 60_000L
    }
    // Keyed on onOpen and child, clickable receives the same lambda instance until either of them
    // changes.
    val onOpenCard = remember(onOpen, child) { { onOpen(child.id) } }

    // The card is clipped to the cut shape before the background is drawn, so the panel colour
    // follows the cut corners.
    Column(
        Modifier.fillMaxWidth().clip(IndCut(30.ip)).background(Ind.panel).clickable(onClick = onOpenCard),
    ) {
        // IntrinsicSize.Min gives the row a definite height. That lets the lime strip and the
        // portrait use fillMaxHeight to match the tallest column.
        Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
            // Левая лайм-полоса с номером.
            Column(Modifier.width(47.ip).fillMaxHeight().background(Ind.lime).padding(top = 14.ip), horizontalAlignment = Alignment.CenterHorizontally) {
                // Two-digit padding: 1 becomes "01" and 12 stays "12", while three-digit numbers
                // print in full. Cleared semantics keep screen readers from announcing the number
                // and the slashes.
                IndDisplay(String.format("%02d", number), 44, Ind.ink, modifier = Modifier.clearAndSetSemantics {}, maxLines = 1)
                IndDisplay("///", 26, Ind.ink, modifier = Modifier.clearAndSetSemantics {}, maxLines = 1)
            }
            // Портрет.
            IndPortrait(repo, child, Modifier.padding(start = 10.ip, top = 16.ip, bottom = 16.ip).width(270.ip).fillMaxHeight().heightIn(min = 300.ip))
            Column(Modifier.weight(1f).padding(start = 22.ip, top = 18.ip, end = 18.ip, bottom = 16.ip)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // fill = false lets the name take only the width it needs. The later
                    // weight(1f) spacer then pushes the wifi icon and chevron to the right edge.
                    IndDisplay(child.name, 68, Ind.onPanel, maxLines = 2, modifier = Modifier.weight(1f, fill = false))
                    Spacer(Modifier.width(12.ip))
                    // The status dot repeats the online flag in colour: lime when online, the
                    // offline colour otherwise.
                    Box(Modifier.size(22.ip).background(if (online) Ind.lime else Ind.offline, CircleShape))
                    Spacer(Modifier.weight(1f))
                    if (online) IndIcon(R.drawable.ind_ic_wifi, 38, Ind.lime)
                    Spacer(Modifier.width(10.ip))
                    IndChevron(Ind.onPanel)
                }
                // Телефон: модель, онлайн или время последней связи, заряд.
                // Без устройства — жёлтая надпись «не подключён».
                Row(Modifier.padding(top = 4.ip), verticalAlignment = Alignment.CenterVertically) {
                    val devLabel = buildAnnotatedString {
                        // With a device, the label reads model, then status, then an optional
                        // battery part, for example "<model> · online · battery 80%". When the
                        // phone is offline, the middle part shows ago(lastSeen) instead.
                        if (device == null) {
                            withStyle(SpanStyle(color = Ind.yellow)) { append(tr("Телефон не подключён", "Phone not connected", "Teléfono no conectado")) }
                        } else {
                            append(device.model); append(" · ")
                            if (online) withStyle(SpanStyle(color = Ind.lime)) { append(tr("в сети", "online", "en línea")) }
                            else withStyle(SpanStyle(color = Ind.panelMuted)) { append(ago(device.lastSeen)) }
                            if (battery != null) {
                                append(tr(" · заряд $battery%", " · battery $battery%", " · batería $battery%"))
                            }
                        }
                    }
                    // fill = false lets the label shrink only when the battery gauge needs room.
                    // Long labels wrap to at most two lines.
                    Text(
                        devLabel, modifier = Modifier.weight(1f, fill = false),
                        color = Ind.onPanel, fontSize = 27.isp, lineHeight = 33.isp,
                        fontFamily = RobotoCondensed,
                        maxLines = 2,
                    )
                    if (battery != null) {
                        Spacer(Modifier.width(10.ip))
                        IndBattery(battery)
                    }
                }
                IndRule(Modifier.padding(vertical = 14.ip))

                IndText(tr("Использовано", "Used", "Usado"), 25, Ind.panelMuted)
                Row(verticalAlignment = Alignment.Bottom) {
                    // IndBigTime enlarges the digits in the formatted used time. The "of limit"
                    // text sits beside it on the same bottom baseline.
                    IndBigTime(formatUsed(state.usedTodayMs), Ind.onPanel, Modifier.weight(1f, fill = false))
                    // The limit text appears only when a limit is enabled. A positive bonus is
                    // listed separately instead of being added into the limit.
                    if (p.limitEnabled) {
                        // При бонусе показываем лимит и бонус отдельно.
                        val limitStr = if (state.bonusTodayMin > 0)
                            // Example: a 120-minute limit with a 15-minute bonus formats 7,200,000
                            // ms and 900,000 ms and joins them with " + ".
                            formatDuration(p.limitMin * 60_000L) + " + " + formatDuration(state.bonusTodayMin * 60_000L)
                        else
                            formatDuration(p.limitMin * 60_000L)
                        IndText(
                            tr(" из $limitStr", " of $limitStr", " de $limitStr"),
                            30, Ind.panelMuted,
                            Modifier.padding(start = 8.ip, bottom = 10.ip),
                            maxLines = 1,
                        )
                    }
                }
                if (p.limitEnabled) {
                    // знаменатель = лимит + бонус
                    val denom = (p.limitMin + state.bonusTodayMin) * 60_000f
                    val frac = if (denom > 0f) state.usedTodayMs / denom else 0f
                    IndBar(frac, modifier = Modifier.fillMaxWidth().padding(top = 10.ip))
                }

                // The status row gets the same settings object and the result of tasksPending. Its
                // tap opens this child, like the card itself.
                IndChildStatusRow(state, pending) { onOpen(child.id) }
            }
        }
        // Алармы — тревожные полосы под содержимым карточки.
        alarms.forEach { alarm ->
            val txt = alarm.text
            // The 52.ip start padding moves each stripe past the 47.ip lime strip. There is one
            // stripe per alarm, and each opens this child.
            IndAlarmStripe(
                text = txt,
                modifier = Modifier.padding(start = 52.ip, end = 18.ip, bottom = 12.ip),
                onClick = { onOpen(child.id) },
            )
        }
    }
}

@Composable
fun IndPortrait(repo: FamilyRepository, child: ChildState, modifier: Modifier) {
    // Decoded photo is reloaded whenever the child or its avatar revision changes
    val photo = remember(child.id, child.avatarVersion, child.avatarRev) {
        // A missing avatar, or bytes that BitmapFactory cannot decode (it returns null), lead to
        // the drawn art chosen by kidArtRes. Decoding runs during composition, only when one of
        // the remember keys changes.
        repo.avatar(child.id)?.let { b -> BitmapFactory.decodeByteArray(b, 0, b.size)?.asImageBitmap() }
    }
    // Both images have a null description, so the child's name set on the Box is what
    // accessibility services announce for the portrait.
    Box(
        modifier.clip(IndCut(28.ip, false, true, false, false)).background(kidArtBg(child.avatar))
            .semantics { contentDescription = child.name },
        contentAlignment = Alignment.TopStart
    ) {
        // Crop fills the box and trims overflow, with TopCenter keeping the top edge of the
        // picture in view.
        if (photo != null)
            Image(photo, null, Modifier.fillMaxSize(), alignment = Alignment.TopCenter, contentScale = ContentScale.Crop)
        else
            Image(painterResource(kidArtRes(child.avatar)), null, Modifier.fillMaxSize(), alignment = Alignment.TopCenter, contentScale = ContentScale.Crop)
    }
}

/** Digits drawn larger than the non-digit parts ("2h 45m"). */
@Composable
fun IndBigTime(text: String, color: Color, modifier: Modifier = Modifier) {
    val annotated = buildAnnotatedString {
        // The pattern splits the text into alternating runs of digits and non-digits. Every match
        // is non-empty, so first() always has a character. Example: "2h 45m" becomes "2", "h ",
        // "45" and "m", with the digit runs at 82 and the others at 50. Empty text yields no
        // spans.
        Regex("\\d+|\\D+").findAll(text).forEach { m ->
            if (m.value.first().isDigit())
                withStyle(SpanStyle(fontSize = 82.isp)) { append(m.value) }
            else
                withStyle(SpanStyle(fontSize = 50.isp)) { append(m.value) }
        }
    }
    // scaleX 0.9 narrows every glyph horizontally. Together with maxLines = 1, this keeps long
    // durations on a single line.
    Text(
        annotated, modifier, color, fontWeight = FontWeight.Bold,
        fontFamily = Oswald, lineHeight = 86.isp, maxLines = 1,
        style = TextStyle(textGeometricTransform = TextGeometricTransform(scaleX = 0.9f))
    )
}

// Indicator composables: a rule line, a battery gauge and an alarm stripe.
@Composable
internal fun IndRule(modifier: Modifier = Modifier) {
  Box(modifier.fillMaxWidth().height(1.dp).background(Ind.line))
}

/**
 * Yellow applies at 15 percent and below, so 15 is yellow and 16 is lime. The whole gauge is
 * hidden from accessibility because the card label already states the percent.
 */
@Composable
private fun IndBattery(percent: Int) {
  // Low charge is shown in yellow.
  val color = if (percent <= 15) Ind.yellow else Ind.lime
  Row(
    verticalAlignment = Alignment.CenterVertically,
    modifier = Modifier.clearAndSetSemantics {},
  ) {
    Box(
      modifier =
        Modifier.size(52.ip, 26.ip)
          .border(2.dp, Ind.onPanel, RoundedCornerShape(4.ip))
          .padding(4.ip),
    ) {
      // The fill width is percent / 100 of the padded inside. The card passes only 0..100, so 0
      // draws no fill and 100 fills the whole inside.
      Box(
        modifier =
          Modifier.fillMaxHeight()
            .fillMaxWidth(percent / 100f)
            .background(color, RoundedCornerShape(2.ip))
      )
    }
    // A small nub drawn after the body completes the battery outline.
    Box(modifier = Modifier.size(5.ip, 12.ip).background(Ind.onPanel))
  }
}

/**
 * The clip and the border use the same IndCut(12.ip), so the outline follows the cut corners. The
 * whole stripe is one click target, and its text stops at two lines.
 */
@Composable
internal fun IndAlarmStripe(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
  Row(
    verticalAlignment = Alignment.CenterVertically,
    modifier =
      modifier
        .fillMaxWidth()
        .heightIn(min = 56.ip)
        .clip(IndCut(12.ip))
        .background(Ind.yellow)
        .border(1.dp, Ind.ink, IndCut(12.ip))
        .clickable(onClick = onClick),
  ) {
    // The hazard pattern has a fixed size, so longer text grows the stripe only through the
    // weighted text area.
    IndHazard(Modifier.width(150.ip).height(56.ip))
    Spacer(Modifier.width(12.ip))
    IndIcon(R.drawable.ind_ic_warning, sizePx = 34, color = Ind.ink)
    Spacer(Modifier.width(10.ip))
    IndText(
      text,
      sizePx = 26,
      color = Ind.ink,
      modifier = Modifier.weight(1f).padding(vertical = 8.ip),
      weight = FontWeight.Bold,
      maxLines = 2,
    )
    IndChevron(Ind.ink, heightPx = 24, modifier = Modifier.padding(end = 16.ip))
  }
}

/*
 * Dock-style button: icon with an optional badge dot, a label and a chevron.
 * The dark variant uses the panel colours, otherwise lime with ink.
 */
@Composable
fun IndDockButton(
    label: String,
    icon: Int,
    dark: Boolean,
    badge: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // Dark uses the panel colours and the light variant uses lime with ink. The chosen foreground
    // colours the icon, the label and the chevron alike.
    val bg = if (dark) Ind.panel else Ind.lime
    val fg = if (dark) Ind.onPanel else Ind.ink
    Row(
        modifier.heightIn(min = 115.ip).clip(IndCut(17.ip))
            .background(bg)
            .clickable(onClick = onClick)
            .padding(horizontal = 24.ip, vertical = 16.ip),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box {
            IndIcon(icon, 54, fg)
            // The badge dot sits over the icon's top-end corner and is drawn only when badge is
            // true.
            if (badge) Box(
                Modifier.align(Alignment.TopEnd).size(14.ip)
                    .background(Ind.lime, CircleShape)
            )
        }
        Spacer(Modifier.width(16.ip))
        IndDisplay(label, 36, fg, Modifier.weight(1f), maxLines = 1)
        IndChevron(fg, 24)
    }
}

@Composable
private fun IndAddChildButton(needsPremium: Boolean, onClick: () -> Unit) {
    // The button is an outlined shape with no fill. Clip and border share IndCut(22.ip), so the
    // ripple and the outline follow the same cut.
    Row(
        Modifier.fillMaxWidth().heightIn(min = 95.ip).clip(IndCut(22.ip))
            .border(2.dp, Ind.ink, IndCut(22.ip))
            .clickable(onClick = onClick)
            .padding(horizontal = 26.ip, vertical = 14.ip),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IndIcon(R.drawable.ind_ic_plus, 44, Ind.ink)
        Spacer(Modifier.width(22.ip))
        IndDisplay(tr("Добавить ребёнка", "Add a child", "Añadir hijo"),
            40, Ind.ink, Modifier.weight(1f), maxLines = 2)
        // Premium shows as a text label only. The same onClick runs whether it is present or not.
        if (needsPremium) IndText("Premium", 26, Ind.okOnLight, Modifier.padding(end = 12.ip),
            weight = FontWeight.Bold)
        IndChevron(Ind.ink)
    }
}

// Footer row with monospaced captions, a thin rule and a barcode; hidden from
// accessibility services.
@Composable
private fun IndFooter() {
    Row(
        Modifier.fillMaxWidth()
            .padding(start = 26.ip, top = 14.ip, end = 26.ip, bottom = 10.ip)
            .clearAndSetSemantics { },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IndMono("MINUTLY", 15, color = Ind.muted)
        // This weighted 1 dp line fills the space between the caption and the barcode, so the
        // barcode and right caption stay at the right edge.
        Box(
            Modifier.padding(horizontal = 12.ip).weight(1f).height(1.dp)
                .background(Ind.muted.copy(alpha = 0.5f)),
        )
        IndBarcode(Modifier.size(110.ip, 26.ip))
        Spacer(Modifier.width(14.ip))
        IndMono("SCREEN TIME\nBY AGREEMENT", 12, color = Ind.muted)
    }
}
