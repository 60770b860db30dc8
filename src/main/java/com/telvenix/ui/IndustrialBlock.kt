/*
 * Draws the lock screen shown while the phone is blocked, with one layout that changes by a reason
 * string: "school", "schedule", "limit", "app", "tamper", and any other value falls to a default
 * look. IndustrialBlock stacks a header, the hero panel (IndBlockHero), a reason panel, a grid of
 * allowed apps (IndAllowedApps), action buttons and the parent PIN button (IndParentPinButton).
 * Every button reports back through a callback, except taps on allowed apps, which launch the app
 * here through the package manager. indRestFrac works out how much of the rest period has passed,
 * as a value of the kind the hero's progress bar takes. Each string comes from tr with Russian,
 * English and Spanish variants, and the screen keeps no state of its own.
 */
package com.telvenix.ui

import android.content.Intent
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telvenix.R
import com.telvenix.data.ControlSettings
import com.telvenix.data.InstalledApps
import com.telvenix.logic.Rules
import com.telvenix.logic.TrustedClock
import com.telvenix.logic.tr
import java.time.Duration

/**
 * Background of each allowed-app tile.
 */
private val Chip = Color(0xFFE2E1DB)
/**
 * Icon tint used only for the "schedule" reason.
 */
private val Moon = Color(0xFFC3C8F7)

/** Доля пройденного отдыха с конца сессии (сегодня или вчера) до следующей (null — отдых не идёт). */
fun indRestFrac(prefs: ControlSettings): Float? {
    // The loop checks today first, then yesterday, so a rest that began yesterday evening and runs
    // past midnight is still found. It returns on the first day that qualifies. Worked example:
    // the session ends at 21:30, the next session starts at 07:00 and now is 02:15. Today's 21:30
    // is still ahead, so yesterday is used: total is 9.5 h, passed is 4.75 h, and the result is
    // 0.5.
    val now = TrustedClock.localNow()
    for (back in 0..1) {
        val date = now.toLocalDate().minusDays(back.toLong())
        val plan = prefs.planFor(date)
        // A day with its schedule off, or with an empty window (fromMin equal to toMin), has no
        // rest to measure.
        if (!plan.scheduleEnabled || plan.fromMin == plan.toMin) continue
        // The rest starts at the session's end minute, so toMin 1290 gives 21:30. atTime needs an
        // hour from 0 to 23, so toMin of 1440 or more would throw.
        val windowFrom = date.atTime(plan.toMin / 60, plan.toMin % 60)
        // If today's end time has not come yet, the running rest (if any) began yesterday.
        if (windowFrom.isAfter(now)) continue
        val total = Duration.between(windowFrom, Rules.nextSessionStart(prefs, now)).toMillis()
        val passed = Duration.between(windowFrom, now).toMillis()
        // The fraction is clamped, so once now passes the next session start the bar holds at 1. A
        // total of zero or less gives null, which hides the bar.
        return if (total > 0) (passed.toFloat() / total).coerceIn(0f, 1f) else null
    }
    return null
}

/**
 * Maps a block reason to its icon drawable. Any unlisted reason, including "limit", gets the
 * hourglass.
 */
private fun indBlockIcon(reason: String): Int = when (reason) {
    "school" -> R.drawable.ind_ic_cap
    "schedule" -> R.drawable.ind_ic_moon
    "tamper" -> R.drawable.ind_ic_shield_keyhole
    "app" -> R.drawable.ind_ic_lock
    else -> R.drawable.ind_ic_hourglass
}

// ---------------------------------------------------------------------------------------------------
// Экран блокировки: одна вёрстка для всех причин блока (school, schedule, limit, app, tamper).

@Composable
fun IndustrialBlock(
    reason: String,
    title: String,
    nextAt: String,
    wait: String,
    restFraction: Float?,
    why: String,
    warmText: String?,
    paired: Boolean,
    showPinOnceMore: Boolean,
    askedApp: Boolean,
    callLabel: String,
    allowed: List<InstalledApps.Entry>,
    onHome: () -> Unit,
    onAsk: () -> Unit,
    onCall: () -> Unit,
    onOpen: () -> Unit,
    onPin: () -> Unit,
) {
    // The context is used only to launch allowed apps.
    val ctx = LocalContext.current
    val tamper = reason == "tamper"
    // The whole screen scrolls inside the safe drawing insets, so content taller than the display
    // can still be reached.
    Column(
        Modifier.fillMaxSize().background(Ind.ivory).safeDrawingPadding().verticalScroll(rememberScrollState())
    ) {
        // Titles longer than 14 characters use the smaller size: a 15-character title gets 110, a
        // 14-character one gets 140.
        IndChildHeader(title, if (title.length > 14) 110 else 140, 2)
        Column(
            Modifier.padding(horizontal = 26.ip),
            verticalArrangement = Arrangement.spacedBy(16.ip),
        ) {
            IndBlockHero(reason, nextAt, wait, restFraction)

            // Объяснение причины
            Row(
                Modifier.fillMaxWidth().clip(IndCut(22.ip)).background(Ind.panel)
                    .padding(horizontal = 30.ip, vertical = 28.ip),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The tint is Moon for "schedule", yellow for "tamper" and lime for every other
                // reason.
                IndIcon(indBlockIcon(reason), 84, if (reason == "schedule") Moon else if (tamper) Ind.yellow else Ind.lime)
                Spacer(Modifier.width(30.ip))
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.ip)) {
                    IndText(why, 30, Ind.onPanel)
                    // A null warmText leaves only the main explanation.
                    if (warmText != null) IndText(warmText, 26, Ind.panelMuted)
                }
            }

            // Какие приложения доступны прямо сейчас (кроме блока отдельного приложения);
            // нажатие открывает приложение, ошибки запуска игнорируются.
            if (reason != "app" && allowed.isNotEmpty()) {
                // Under tamper the same list is headed as a way to reach a parent, not as apps
                // that are free to use.
                val who = if (tamper) tr("Написать маме или папе", "Message your parent", "Escribir a tu padre o madre")
                          else tr("Можно сейчас", "Available now", "Disponibles ahora")
                // Only "school" gets its own subtitle; every other reason shares the allowed-apps
                // wording.
                val subtitle = if (reason == "school") {
                    tr("Приложения для школы и всегда доступные.", "School apps and always-available apps.",
                       "Apps para la escuela y siempre disponibles.")
                } else {
                    tr("Доступны только разрешённые приложения.", "Only allowed apps are available.",
                       "Solo están disponibles las apps permitidas.")
                }
                // The lambda receives a package name. getLaunchIntentForPackage gives null for a
                // package with no launcher entry, and then the tap does nothing.
                // FLAG_ACTIVITY_NEW_TASK lets the start work even when ctx is not an Activity.
                IndAllowedApps(who, subtitle, allowed) { pkg ->
                    ctx.packageManager.getLaunchIntentForPackage(pkg)?.let {
                        runCatching { ctx.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                    }
                }
            }

            // The "app" reason gets ask and home buttons; every other reason gets a single call
            // button labelled with callLabel.
            when (reason) {
                "app" -> {
                    // The ask button appears only when showPinOnceMore is set. Once askedApp is
                    // true, it is replaced by a waiting label whose click does nothing, so the
                    // same request cannot be sent twice.
                    if (showPinOnceMore) {
                        if (askedApp) IndWideButton(R.drawable.ind_ic_clock_bold,
                            tr("Попросили — ждём ответа", "Asked — waiting for an answer", "Pedido: esperando respuesta"), false, {})
                        else IndWideButton(R.drawable.ind_ic_send,
                            tr("Попросить открыть", "Ask to open", "Pedir que la abran"), true, onAsk)
                    }
                    // The home button's third argument is true only when no ask button is shown.
                    IndWideButton(R.drawable.ind_ic_home, tr("На главный экран", "Go to home screen", "Ir a la pantalla de inicio"), !showPinOnceMore, onHome)
                }
                else -> IndWideButton(R.drawable.ind_ic_receiver, callLabel, true, onCall)
            }
            // При блоке из-за вмешательства (tamper) кнопки кабинета и подсказки нет
            if (!tamper) {
                // Paired devices get the personal-space entry; unpaired ones get the own-time
                // entry. Both report through the same onOpen.
                IndWideButton(
                    if (paired) R.drawable.ind_ic_person else R.drawable.ind_ic_clock_bold,
                    if (paired) tr("Личный кабинет", "My space", "Mi espacio")
                    else tr("Моё время", "My time", "Mi tiempo"),
                    false, onOpen,
                )
                // The hint about tasks and points is shown only when paired and the block is
                // time-based (schedule or limit).
                if (paired && (reason == "schedule" || reason == "limit")) {
                    IndustrialNote(
                        tr("Сделай задание или купи время за баллы",
                           "Do a task or buy time with points",
                           "Haz una tarea o compra tiempo con puntos"),
                        Modifier.fillMaxWidth(),
                        TextAlign.Center,
                    )
                }
            }
            // The PIN entry is shown for every reason; tamper only changes its caption.
            IndParentPinButton(tamper, onPin)
            Spacer(Modifier.height(30.ip))
        }
    }
}

/** Карточка разрешённых приложений с иконками — плиткой по две в ряд. */
@Composable
private fun IndAllowedApps(
    title: String, subtitle: String,
    apps: List<InstalledApps.Entry>,
    onOpen: (String) -> Unit,
) {
    // A bordered card with cut corners, not filled, which sets it apart from the dark panels
    // above.
    Column(
        Modifier.fillMaxWidth().clip(IndCut(20.ip))
            .border(1.5.dp, Ind.ink.copy(alpha = 0.45f), IndCut(20.ip)).padding(22.ip),
        verticalArrangement = Arrangement.spacedBy(14.ip),
    ) {
        Column {
            IndDisplay(title, 44, Ind.ink, maxLines = 2)
            IndText(subtitle, 26, Ind.muted)
        }
        // Apps are laid out two per row, so 5 apps give rows of 2, 2 and 1. IntrinsicSize.Min on
        // the row, together with fillMaxHeight on each tile, keeps both tiles in a row the same
        // height when one label wraps to two lines.
        apps.chunked(2).forEach { pair ->
            Row(
                Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(12.ip),
                verticalAlignment = Alignment.Top,
            ) {
                pair.forEach { app ->
                    Row(
                        Modifier.weight(1f).fillMaxHeight().clip(IndCut(14.ip)).background(Chip)
                            .clickable { onOpen(app.pkg) }.padding(16.ip),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(
                            Modifier.size(96.ip).clip(IndCut(14.ip)).background(Color.White),
                            contentAlignment = Alignment.Center,
                        ) {
                            // An app with no icon leaves the white square empty.
                            app.icon?.let { Image(bitmap = it, contentDescription = null, modifier = Modifier.size(76.ip)) }
                        }
                        Spacer(Modifier.width(16.ip))
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.ip)) {
                            IndDisplay(app.label, 32, Ind.ink, maxLines = 2)
                            Box(
                                Modifier.clip(IndCut(8.ip)).background(Ind.lime)
                                    .padding(horizontal = 14.ip, vertical = 4.ip)
                            ) { IndText(tr("Открыть", "Open", "Abrir"), 26, Ind.ink, weight = FontWeight.Medium, maxLines = 1) }
                        }
                    }
                }
                // A lone last tile gets a weighted spacer beside it, so it keeps half the width
                // instead of stretching across the row.
                if (pair.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

/**
 * Draws the hero panel: a vertical stamp strip on the left, and on the right either the rest scene
 * with the return time and countdown ("schedule" and "limit") or a large reason icon with a short
 * message. IntrinsicSize.Min on the row lets the stamp strip's fillMaxHeight follow the panel's
 * height.
 */
@Composable
private fun IndBlockHero(reason: String, nextAt: String, wait: String, restFrac: Float?) {
    // Only "schedule" and "limit" show the scene, the countdown card and the progress bar.
    val tid = reason == "schedule" || reason == "limit"
    Row(
        Modifier.fillMaxWidth().height(IntrinsicSize.Min).clip(IndCut(30.ip)).background(Ind.panel),
        verticalAlignment = Alignment.Top,
    ) {
        // Вертикальный штамп «05 ///»: высота идёт с панелью
        Column(
            Modifier.width(47.ip).fillMaxHeight()
                .background(if (reason == "tamper") Ind.yellow else Ind.lime)
                .padding(top = 14.ip)
                .clearAndSetSemantics { },
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The strip's semantics are cleared, so screen readers skip these decorative strings.
            IndDisplay("05", 44, Ind.ink, maxLines = 1)
            IndDisplay("///", 26, Ind.ink, maxLines = 1)
        }
        // Основа: сцена отдыха (для расписания и лимита) и текст справа
        Box(
            Modifier.weight(1f).padding(10.ip)
                .clip(IndCut(24.ip, tl = false, br = false, bl = false)),
            contentAlignment = Alignment.TopStart,
        ) {
            // The scene fills the box and is cropped from its left edge. The gradient stays clear
            // up to 40 % of the width and turns into a dark tint by 62 %, so the numbers on the
            // right stay readable.
            if (tid) {
                Image(
                    painter = painterResource(R.drawable.ind_art_rest_scene),
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    alignment = Alignment.CenterStart,
                    modifier = Modifier.matchParentSize(),
                )
                // Слева сцена видна, справа — ровная глубина под крупные числа
                Box(
                    Modifier.matchParentSize().background(
                        Brush.horizontalGradient(
                            0.40f to Color.Transparent,
                            0.62f to Color(0xD90B1230),
                        )
                    )
                )
            }
            // The minimum height keeps the panel tall even when the text is short.
            Row(Modifier.fillMaxWidth().heightIn(min = 400.ip), verticalAlignment = Alignment.Top) {
                // Для расписания и лимита слева остаётся место под сцену, иначе — крупная иконка
                if (tid) {
                    // Spacer and text each take 0.5. In the other layout the weights 0.36 and 0.58
                    // add up to 0.94 and are shared in proportion, so the icon gets about 38 % of
                    // the width.
                    Spacer(Modifier.weight(0.5f))
                } else {
                    Box(Modifier.weight(0.36f).fillMaxHeight(), contentAlignment = Alignment.Center) {
                        IndIcon(
                            indBlockIcon(reason), 150,
                            if (reason == "tamper") Ind.yellow else Ind.lime,
                        )
                    }
                }
                Column(
                    Modifier.weight(if (tid) 0.5f else 0.58f).padding(top = 30.ip, end = 18.ip, bottom = 18.ip),
                    verticalArrangement = Arrangement.spacedBy(10.ip),
                ) {
                    // "tamper" and any unknown reason use the else branch, which tells the child
                    // to wait for a parent.
                    when (reason) {
                        "school" -> {
                            IndText(
                                tr("Сейчас уроки", "Lessons are on", "Ahora hay clases"),
                                30,
                                Ind.onPanel,
                                weight = FontWeight.Medium,
                            )
                            // For school, nextAt is shown as the main figure under the lessons
                            // line.
                            IndDisplay(nextAt, 64, Ind.onPanel, maxLines = 2)
                        }

                        "app" -> {
                            IndText(
                                tr("Это приложение сейчас закрыто", "This app is closed right now", "Esta app está cerrada ahora"),
                                30, Ind.onPanel, weight = FontWeight.Medium,
                            )
                            IndDisplay(
                                tr("Так договорились в семье", "That's the family rule", "Es la regla de la familia"),
                                56, Ind.onPanel, maxLines = 3,
                            )
                        }

                        "schedule", "limit" -> {
                            IndText(tr("Телефоном снова можно пользоваться", "You can use the phone again", "Podrás usar el teléfono de nuevo"), 30, Ind.onPanel, weight = FontWeight.Medium)
                            // nextAt and wait arrive as ready-made strings; nothing is formatted
                            // here.
                            IndDisplay(nextAt, 60, Ind.onPanel, maxLines = 2)
                            Spacer(Modifier.weight(1f))
                            Column(
                                Modifier.fillMaxWidth().clip(IndCut(16.ip)).background(Ind.panel.copy(alpha = 0.85f))
                                    .border(1.5.dp, Ind.onPanel.copy(alpha = 0.55f), IndCut(16.ip))
                                    .padding(18.ip),
                                verticalArrangement = Arrangement.spacedBy(6.ip),
                            ) {
                                IndText(tr("До следующего доступа", "Until next access", "Hasta el próximo acceso"), 24, Ind.onPanel, maxLines = 2)
                                IndDisplay(wait, 74, Ind.onPanel, maxLines = 1)
                                // The bar is drawn only when a fraction is given; indRestFrac
                                // returns null when no rest is running.
                                if (restFrac != null) {
                                    IndBar(restFrac, 18, modifier = Modifier.fillMaxWidth().padding(top = 6.ip))
                                }
                            }
                        }

                        else -> {
                            // Same layout as the other branches, with a fixed message and no time.
                            IndText(tr("Телефон ждёт", "The phone is waiting", "El teléfono espera"), 30, Ind.onPanel, weight = FontWeight.Medium)
                            IndDisplay(tr("маму или папу", "for your parent", "a tu padre o madre"), 60, Ind.onPanel, maxLines = 2)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws the clickable panel that opens the parent PIN flow through onClick. Under tamper its
 * caption speaks of unlocking the phone; otherwise it speaks of lifting limits for 15 minutes. The
 * 15 minutes appears only in this text and is not enforced here.
 */
@Composable
private fun IndParentPinButton(tamper: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(IndCut(22.ip)).background(Ind.panel).clickable(onClick = onClick)
            .padding(horizontal = 30.ip, vertical = 24.ip),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The lock icon is tinted the same as the text, unlike the reason icons, which use accent
        // colours.
        IndIcon(R.drawable.ind_ic_lock, 64, Ind.onPanel)
        Spacer(Modifier.width(30.ip))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.ip)) {
            IndDisplay(tr("Я родитель", "I'm the parent", "Soy el padre o la madre"), 40, Ind.onPanel, maxLines = 1)
            IndText(tr("Вход по PIN-коду", "Sign in with PIN", "Entrar con PIN"), 28, Ind.onPanel, maxLines = 1)
            // Подпись зависит от того, заблокирован ли телефон из-за вмешательства
            IndText(
                if (tamper) tr("Разблокировать телефон, когда всё проверено.", "Unlock the phone once everything is checked.", "Desbloquear el teléfono cuando todo esté revisado.")
                else tr("Можно снять ограничения на 15 минут, если ребёнку срочно нужен телефон.", "Lifts limits for 15 minutes if the phone is urgently needed.", "Quita los límites 15 minutos si el teléfono hace falta con urgencia."),
                24, Ind.panelMuted, Modifier.padding(top = 6.ip),
            )
        }
        Spacer(Modifier.width(16.ip))
        // The chevron marks the whole row as something that leads to another screen.
        IndChevron(Ind.onPanel, 28)
    }
}
