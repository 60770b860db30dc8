/*
 * Builds the parent's remote-control screen for one child in Jetpack Compose. NightCityChildRemote
 * takes the repository, the child's state and its remote settings, and works out the limit total,
 * the used fraction and the restriction flag. It passes these values to small row and button
 * composables, and every tap leaves through a callback lambda; mode rows and the pause button go
 * through openMode. The screen is a scrolling column for the header, hero block, status, alarm
 * rows and menu rows, with a toolbar row outside the scroll so it stays pinned at the bottom. Menu
 * rows look up their background frames by drawable name at runtime and fall back to a fixed frame
 * when a name is missing.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.telvenix.R
import com.telvenix.logic.tr
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import com.telvenix.logic.Rules
import com.telvenix.logic.Status
import com.telvenix.logic.formatDuration
import com.telvenix.logic.formatUsed
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyRepository
import com.telvenix.remote.RemoteControlSettings

/**
 * Each of the four button labels uses one layout: 35 start padding, a 42-size icon, a 23 gap and a
 * 40-size display label. The row fills the box it is drawn into and is vertically centred. The
 * BoxScope receiver limits these labels to use inside a Box content lambda such as NcPart's.
 */
@Composable
fun BoxScope.NcPauseContent() {
    Row(Modifier.fillMaxSize().padding(start = 35.np), verticalAlignment = Alignment.CenterVertically) {
        NcIcon(R.drawable.nc_ic_pause, size = 42)
        Spacer(Modifier.width(23.np))
        NcDisplay(tr("Пауза", "Pause", "Pausa"), size = 40)
    }
}

/**
 * Same layout as the pause label; only the icon and the three texts differ.
 */
@Composable
fun BoxScope.NcAddToLimitContent() {
    Row(Modifier.fillMaxSize().padding(start = 35.np), verticalAlignment = Alignment.CenterVertically) {
        NcIcon(R.drawable.nc_ic_plus, size = 42)
        Spacer(Modifier.width(23.np))
        NcDisplay(tr("Время к лимиту", "Add to limit", "Añadir al límite"), size = 40)
    }
}

/**
 * Drawn inside the statistics toolbar button.
 */
@Composable
fun BoxScope.NcStatisticsContent() {
    Row(Modifier.fillMaxSize().padding(start = 35.np), verticalAlignment = Alignment.CenterVertically) {
        NcIcon(R.drawable.nc_ic_chart, size = 42)
        Spacer(Modifier.width(23.np))
        NcDisplay(tr("Статистика", "Statistics", "Estadísticas"), size = 40)
    }
}

/**
 * Drawn inside the devices toolbar button, which shares onDevices with the not-connected alarm
 * row.
 */
@Composable
fun BoxScope.NcDevicesContent() {
    Row(Modifier.fillMaxSize().padding(start = 35.np), verticalAlignment = Alignment.CenterVertically) {
        NcIcon(R.drawable.nc_ic_phone, size = 42)
        Spacer(Modifier.width(23.np))
        NcDisplay(tr("Устройства", "Devices", "Dispositivos"), size = 40)
    }
}

private const val TOP = 90

// Бокс в мировых координатах: смещение (x, y − top) и размер w×h.
@Composable
private fun Modifier.at(x: Number, y: Number, top: Int, w: Number, h: Number): Modifier =
    offset(x.toFloat().np, (y.toFloat() - top).np).size(w.toFloat().np, h.toFloat().np)

/**
 * Header of fixed height. The back arrow is optional, the brand row sits at the top, and the
 * two-part headline is placed below it. The optional content is drawn before the other children,
 * so the arrow, brand and headline paint over it.
 */
@Composable
fun NcParentHeader(
    first: String,
    second: String,
    height: Int,
    onBack: (() -> Unit)?,
    content: @Composable () -> Unit = {},
) {
    Box(Modifier.fillMaxWidth().height(height.np), contentAlignment = Alignment.TopStart) {
        content()
        // With a back arrow the brand row starts at 150 to clear the arrow at 30; without one it
        // moves left to 50.
        val letterX = if (onBack != null) 150 else 50
        if (onBack != null) {
            Box(Modifier.offset(30.np, (-2).np)) { BackArrow(onBack) }
        }
        // Brand row: a 62-size symbol image with no content description, an 18 gap and the
        // single-line word "Minutly".
        Row(
            Modifier.offset(letterX.np, 10.np),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painterResource(R.drawable.ic_minutly_symbol),
                null,
                Modifier.size(62.np),
            )
            Spacer(Modifier.width(18.np))
            NcText("Minutly", 38, weight = FontWeight.ExtraBold, maxLines = 1)
        }
        // The headline is asked for size 150, and NcHeadline may shrink it for long words. The end
        // padding keeps it 30 away from the right edge.
        NcHeadline(
            first, second, 150,
            Modifier.offset(52.np, 115.np).padding(end = 30.np),
        )
    }
}

@Composable
fun NcHeadline(first: String, second: String, size: Int, modifier: Modifier = Modifier) {
    // Длинный заголовок уменьшается пропорционально, но не мельче 84.
    val len = first.length + second.length
    // Integer arithmetic. "Упра"+"вление" has 10 letters, so 150*9/10 gives 135. "Con"+"trol" has
    // 7 letters and keeps 150. At 17 letters, 1350/17 gives 79, which is raised to 84.
    val fit = if (len <= 9) size else (size * 9 / len).coerceAtLeast(84)
    NcTitleText(first, second, fit, modifier)
}

// Строка-сигнал: золотая с короной либо с предупреждением.
@Composable
fun NcAlarmRow(text: String, gold: Boolean = false, onClick: () -> Unit) {
    // The same colour tints the leading icon and the text. The trailing chevron is drawn with its
    // default tint.
    val fg = Color(if (gold) 0xFFFFC94D else 0xFFFF6FC4)
    // Modifier order matters here. The first padding is a margin outside the panel. clickable
    // comes after ncPanel and before the inner padding, so the whole panel, inner padding
    // included, responds to taps.
    val rowMod = Modifier.padding(horizontal = 38.np, vertical = 6.np).fillMaxWidth()
        .ncPanel(radius = 4.dp_())
        .clickable(onClick = onClick).padding(horizontal = 30.np, vertical = 24.np)
    Row(rowMod, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        NcIcon(if (gold) R.drawable.nc_ic_crown else R.drawable.nc_ic_warning, 46, fg)
        Spacer(Modifier.width(20.np))
        // weight(1f) gives the text all remaining width, which keeps the chevron at the right
        // edge; long messages wrap to at most two lines.
        NcText(text, 30, fg, maxLines = 2, weight = FontWeight.Bold, modifier = Modifier.weight(1f))
        NcIcon(R.drawable.nc_ic_chevron, 30)
    }
}

/**
 * Builds a Dp straight from the Int value; used only for the alarm row's panel corner radius.
 */
private fun Int.dp_(): Dp = Dp(this.toFloat())

// Строка меню на кадре nc_02_<surface> (и его _pressed); без кадра — кадр трофея.
@Composable
private fun NcMenuRow(
    title: String,
    sub: String,
    icon: Int,
    surface: String,
    badge: Int = 0,
    locked: Boolean = false,
    subColor: Color = Nc.muted,
    iconContent: (@Composable () -> Unit)? = null,
    onClick: () -> Unit,
) {
    val ctx = LocalContext.current
    // getIdentifier returns 0 when no drawable has that name, and the trophy frame is used
    // instead. So a surface without a "_pressed" variant shows the trophy frame while pressed.
    fun res(n: String) = ctx.resources.getIdentifier("nc_02_$n", "drawable", ctx.packageName)
        .let { if (it != 0) it else R.drawable.nc_02_04_menu_trophy }
    // Both lookups run by name on every recomposition. The pressed frame name is the surface name
    // with "_pressed" appended.
    val n = res(surface); val p = res("${surface}_pressed")
    NcPart(n, p, null, modifier = Modifier.padding(horizontal = 38.np, vertical = 6.np)
        .fillMaxWidth().height(112.np), onClick = onClick) {
        Row(Modifier.fillMaxSize().padding(start = 40.np, end = 40.np),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // The fixed 56 box gives custom icon content and the default magenta icon the same
            // width, so titles line up across rows.
            Box(Modifier.size(56.np), contentAlignment = Alignment.Center) {
                if (iconContent != null) iconContent()
                else NcIcon(icon, 52, Nc.magenta)
            }
            // weight(1f) lets the title and subtitle take the width left over by the icon, badge,
            // lock and chevron; each is cut to one line.
            Column(Modifier.weight(1f).padding(start = 26.np),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {
                NcText(title, 36, Nc.text, weight = FontWeight.SemiBold, maxLines = 1)
                NcText(sub, 26, subColor, maxLines = 1)
            }
            // The badge circle appears only for a positive count, so a zero, the default, hides
            // it.
            if (badge > 0) {
                Box(Modifier.size(52.np)
                    .clip(CircleShape)
                    .ncPanel(Nc.magenta),
                    contentAlignment = Alignment.Center) {
                    NcText(badge.toString(), 26, Nc.text, weight = FontWeight.Bold, maxLines = 1)
                }
            }
            // The gold lock sits before the chevron. It only marks the row; the row stays
            // clickable.
            if (locked) NcIcon(R.drawable.nc_ic_lock, 34, Color(0xFFFFC94D),
                Modifier.padding(start = 14.np))
            NcIcon(R.drawable.nc_ic_chevron, 32, modifier = Modifier.padding(start = 16.np))
        }
    }
}

// Иконка и кадр строки для режима.
private fun ncModeRow(m: Mode): Pair<Int, String> = when (m) {
    // DAILY and SCHEDULE share the clock icon and frame. PAUSE has its own icon but reuses the
    // clock frame. Because this when is an expression returning a value, every Mode constant needs
    // a branch here.
    Mode.DAILY -> R.drawable.nc_ic_clock to "06_menu_clock"
    Mode.SCHEDULE -> R.drawable.nc_ic_clock to "06_menu_clock"
    Mode.LIMIT -> R.drawable.nc_ic_calendar to "07_menu_calendar"
    Mode.APPS -> R.drawable.nc_ic_phone to "08_menu_phone"
    Mode.INTERNET -> R.drawable.nc_ic_globe to "09_menu_globe"
    Mode.SCHOOL -> R.drawable.nc_ic_school to "10_menu_school"
    Mode.PROTECT -> R.drawable.nc_ic_shield to "11_menu_shield"
    Mode.PAUSE -> R.drawable.nc_ic_pause to "06_menu_clock"
}

/**
 * The outer column gives the scrolling column weight(1f), so it takes the height left after the
 * toolbar row is measured and the toolbar stays visible.
 */
@Composable
fun NightCityChildRemote(
    repo: FamilyRepository,
    child: ChildState,
    s: RemoteControlSettings,
    refresh: Int,
    premium: Boolean,
    onBack: () -> Unit,
    onProfile: () -> Unit,
    onTasks: () -> Unit,
    onPreview: () -> Unit,
    openMode: (Mode) -> Unit,
    onPremium: () -> Unit,
    onDevices: () -> Unit,
    onStats: () -> Unit,
    onAddTime: () -> Unit,
) {
    // A paused state is never shown as restricted, whatever Rules.timeRestricted reports. The flag
    // only picks the amber colour of the status line.
    val restricted = !s.isPaused && Rules.timeRestricted(s)
    // Only the first component of deviceText is used.
    val (device) = deviceText(child)
    val plan = s.todayPlan
    // Bonus minutes extend today's limit. With a limit of 90 and a bonus of 30, 120 minutes
    // becomes 7,200,000 ms, and the 60_000L factor keeps the product in Long.
    val totalMs = (plan.limitMin + s.bonusTodayMin) * 60_000L
    // With 3,600,000 ms used of 7,200,000 the fraction is 0.5. It is not clamped, so time over the
    // limit gives a value above 1. A disabled limit or a zero total gives 0 and avoids dividing by
    // zero.
    val usedFrac = if (plan.limitEnabled && totalMs > 0) (s.usedTodayMs.toFloat() / totalMs) else 0f

    val top = 415   // world-y, от которого отсчитываются координаты блока героя
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Column(
            Modifier.weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // ── шапка ───────────────────────────────────────────────
            NcParentHeader(tr("Упра", "Cont", "Con"), tr("вление", "rols", "trol"), 345, onBack)
            // Hero block height is 1000 - 415 = 585. Every child is placed at its world y minus
            // 415, so the child figure at world y 415 starts at 0 and the art at 435 starts 20
            // down.
            Box(Modifier.fillMaxWidth().height((1000 - top).np)) {
                // FillBounds stretches the art to exactly 1056 by 590 and ignores its aspect
                // ratio.
                NcArt(R.drawable.nc_02_01_hero,
                    Modifier.at(12, 435, top, 1056, 590),
                    scale = ContentScale.FillBounds)
                // The child figure is handed to ChildPhotoMenu as content, and the figure is made
                // clickable with the open callback that content receives. The content description
                // is the child's name, for accessibility services.
                ChildPhotoMenu(repo, child, onProfile) { open ->
                    NcSceneKid(child, NcPose.WAVE,
                        Modifier.at(10, 415, top, 550, 595).clickable(onClick = open)
                            .semantics { contentDescription = child.name })
                }
                // The name sits at world y 547, which is 132 inside the block. Tapping the name
                // goes straight to onProfile.
                NcDisplay(child.name, 104,
                    modifier = Modifier.offset(560.np, (547 - top).np).width(450.np)
                        .clickable(onClick = onProfile))
                Column(Modifier.offset(563.np, (680 - top).np).width(430.np),
                    verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // The age line is left out when ageText returns null, and the device line then
                    // moves up into its place.
                    ageText(child.birthDate, child.birthYear)?.let { a ->
                        NcText(a, 26, Nc.muted, maxLines = 1)
                    }
                    // A second call to deviceText supplies the colour: a true second component
                    // turns the device line teal, false leaves it muted.
                    NcText(device, 26,
                        if (deviceText(child).second) Color(0xFF00EABD) else Nc.muted, maxLines = 1)
                }
                // With a limit, a two-line caption and the progress ring are shown. Without one, a
                // single line reports usage only.
                if (plan.limitEnabled) {
                    NcText(
                        tr("Использовано\nиз ${formatDuration(totalMs)}",
                           "Used\nof ${formatDuration(totalMs)}",
                           "Usado\nde ${formatDuration(totalMs)}"),
                        28, Nc.muted, Modifier.offset(563.np, (800 - top).np).width(220.np),
                        maxLines = 2)
                    // The formatted usage is split on spaces. The first two words become the
                    // ring's main label and the rest its second line, and that line becomes null
                    // when nothing is left after the first two words.
                    val parts = formatUsed(s.usedTodayMs).split(' ')
                    NcTimeRing(usedFrac, parts.take(2).joinToString(" "), parts.drop(2).joinToString(" ").ifBlank { null },
                        210, Modifier.offset(790.np, (775 - top).np), 38)
                } else {
                    NcText(
                        tr("Без лимита · использовано ${formatUsed(s.usedTodayMs)}",
                           "No limit · used ${formatUsed(s.usedTodayMs)}",
                           "Sin límite · usado ${formatUsed(s.usedTodayMs)}"),
                        28, Nc.muted, Modifier.offset(563.np, (800 - top).np).width(450.np),
                        maxLines = 2)
                }
            }
            // The status panel spans the width between 38 margins. The mint or amber colour comes
            // from the restricted flag, not from the headline text.
            val status = Status.headline(s, true)
            NcText(status, 30, if (restricted) Color(0xFFFFB04D) else Nc.mint,
                Modifier.padding(horizontal = 38.np, vertical = 6.np).fillMaxWidth().ncPanel()
                    .padding(horizontal = 30.np, vertical = 20.np), weight = FontWeight.Bold, maxLines = 2)

            // ── 2 кнопки (02_02 / 02_03) ───────────────────────────
            Row(Modifier.padding(horizontal = 30.np, vertical = 10.np),
                horizontalArrangement = Arrangement.spacedBy(10.np), verticalAlignment = Alignment.Top) {
                // The pause button goes through openMode with Mode.PAUSE; the add-time button has
                // its own callback.
                NcPart(R.drawable.nc_02_02_button, R.drawable.nc_02_02_button_pressed, null,
                    modifier = Modifier.weight(1f).height(125.np),
                    onClick = { openMode(Mode.PAUSE) }) { NcPauseContent() }
                NcPart(R.drawable.nc_02_03_button, R.drawable.nc_02_03_button_pressed, null,
                    modifier = Modifier.weight(1f).height(125.np),
                    onClick = onAddTime) { NcAddToLimitContent() }
            }
            // ── сигналы от телефона ────────────────────────────────
            if (child.devices.isEmpty())
                // Shown only while the child has no devices. The tap opens the same devices
                // callback as the toolbar button.
                NcAlarmRow(tr("Телефон ещё не подключён — показать код",
                              "Phone not connected yet — show the code",
                              "El teléfono aún no está conectado: mostrar el código"),
                    onClick = onDevices)
            // The lock message takes priority over the change count. Both messages open the
            // PROTECT mode.
            if (s.tamperLock || s.tamperLog.isNotEmpty()) {
                val msg = if (s.tamperLock) tr("Телефон ждёт вас: выключили защиту",
                    "The phone is waiting for you: protection was turned off",
                    "El teléfono te espera: se desactivó la protección")
                else tr("Изменения в защите: ${s.tamperLog.size}",
                    "Protection changes: ${s.tamperLog.size}",
                    "Cambios en la protección: ${s.tamperLog.size}")
                NcAlarmRow(msg) { openMode(Mode.PROTECT) }
            }
            // Gold upsell row, shown only when the user is not premium.
            if (!premium) NcAlarmRow(tr("Менять настройки с вашего телефона — Premium",
                "Change settings from your phone — Premium",
                "Cambiar ajustes desde tu teléfono: Premium"), true, onPremium)

            // ── разделы ────────────────────────────────────────────
            val tasksPending = tasksPending(repo, child)
            // One pending count drives the subtitle text, the badge and the amber subtitle colour.
            // At zero the row shows the neutral subtitle and no badge.
            NcMenuRow(tr("Задания и баллы", "Tasks and points", "Tareas y puntos"),
                if (tasksPending > 0) tr("Ждут вашего решения: $tasksPending", "Waiting for you: $tasksPending",
                    "Esperan tu decisión: $tasksPending")
                else tr("Мотивируйте и поощряйте", "Motivate and reward", "Motiva y premia"),
                R.drawable.nc_ic_trophy, "04_menu_trophy", badge = tasksPending,
                subColor = if (tasksPending > 0) Color(0xFFFFB04D) else Nc.muted,
                onClick = onTasks)
            // The subtitle puts the child's name in each language's sentence.
            NcMenuRow(tr("Глазами ребёнка", "Through your child's eyes", "Con los ojos de tu hijo"),
                tr("Как выглядит телефон: ${child.name}", "What ${child.name}'s phone shows",
                    "Lo que ve ${child.name}"),
                R.drawable.nc_ic_eye, "05_menu_eye", onClick = onPreview)
            // Fixed order of the mode rows. DAILY is dropped for premium users, and SCHOOL and
            // PAUSE are never listed here; pause is reached only through its button above.
            listOf(Mode.DAILY, Mode.SCHEDULE, Mode.LIMIT, Mode.APPS, Mode.INTERNET, Mode.PROTECT)
                .filter { !(premium && it == Mode.DAILY) }
                .forEach { m ->
                    val sub = modeStatus(s, m).second
                    val (icon, surface) = ncModeRow(m)
                    // Rows for premium-only modes still call openMode when locked; the lock icon
                    // is the only difference.
                    NcMenuRow(m.title, sub, icon, surface, locked = m.premiumOnly && !premium,
                        onClick = { openMode(m) })
                }
            // Bottom spacing so the last menu row does not end flush against the toolbar.
            Spacer(Modifier.height(24.np))
        }
        // ── тулбар (02_12 / 02_13) ─────────────────────────────────
        Row(Modifier.padding(start = 25.np, end = 25.np, top = 8.np, bottom = 12.np),
            horizontalArrangement = Arrangement.spacedBy(10.np), verticalAlignment = Alignment.Top) {
            // The toolbar lies outside the scrolling column, so statistics and devices stay
            // reachable at any scroll position.
            NcPart(R.drawable.nc_02_12_button, R.drawable.nc_02_12_button_pressed, null,
                modifier = Modifier.weight(1f).height(120.np),
                onClick = onStats) { NcStatisticsContent() }
            NcPart(R.drawable.nc_02_13_button, R.drawable.nc_02_13_button_pressed, null,
                modifier = Modifier.weight(1f).height(120.np),
                onClick = onDevices) { NcDevicesContent() }
        }
    }
}

/**
 * Decorative image with a null content description. Fit is the default scaling, and the hero art
 * overrides it with FillBounds.
 */
@Composable
private fun NcArt(res: Int, modifier: Modifier, scale: ContentScale = ContentScale.Fit) {
    Image(painterResource(res), null, modifier, contentScale = scale)
}
