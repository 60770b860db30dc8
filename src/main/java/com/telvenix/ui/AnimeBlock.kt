/*
 * Renders a full-screen Compose block screen whose wording, scene art, card contents and buttons
 * are all chosen from the reason string: "school", "tamper", "schedule" and "app" are handled
 * explicitly, and any other value falls into an end-of-day layout. A fixed backdrop is drawn
 * first. A scrolling column then stacks the header logo, a hero with an optional child photo, a
 * tinted central card, a column of action buttons and, unless the reason is "app", up to four
 * allowed apps that can be launched directly. The only state kept here is the remembered decoded
 * photo and the per-app launch lambdas; every other user action goes back through the callback
 * parameters.
 */
package com.telvenix.ui

import android.content.Intent
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.telvenix.data.InstalledApps
import com.telvenix.logic.tr
import com.telvenix.remote.ChildSync

// Боковой отступ экрана.
private const val SIDE = 55

/**
 * AnimeBlock — экран блокировки с героем сцены.
 *
 * Все данные приходят параметрами, коллбэки — лямбдами.
 */
@Composable
fun AnimeBlock(
    reason: String,
    kidAvatar: String?,
    kidGender: String?,
    kidSlot: Int,
    kidPhoto: Boolean,
    kidCharacter: String?,
    nextAt: String,
    wait: String,
    usedText: String,
    schoolUntilText: String,
    tamperReason: String,
    tamperHelp: String,
    paired: Boolean,
    /** Ребёнок может попросить открыть закрытое приложение. */
    canAskApp: Boolean,
    /** Запрос уже отправлен и ждёт ответа. */
    askedApp: Boolean,
    callText: String,
    allowed: List<InstalledApps.Entry>,
    allowedTitle: String,
    onHome: () -> Unit,
    onAskApp: () -> Unit,
    onCall: () -> Unit,
    onCabinet: () -> Unit,
    onPin: () -> Unit,
    onWifi: (() -> Unit)? = null,
) {
    // Read once and captured by both the photo decoding and the app launch lambdas below, so both
    // use the composition's current context.
    val context = LocalContext.current

    // Children of this Box draw in order, so the backdrop must come before the column to stay
    // underneath the content.
    Box(
        Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Sits outside the scrolling column, so it stays in place while the content scrolls over
        // it.
        AnBackdrop()

        // safeDrawingPadding keeps content clear of system bars and cutouts. verticalScroll lets
        // the long button list be reached on short screens. rememberScrollState keeps the scroll
        // position across recompositions.
        Column(
            Modifier
                .fillMaxSize()
                .safeDrawingPadding()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // ── Шапка
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(150.np)
                    .padding(horizontal = 52.np),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AnMinutlyLogo()
            }

            // Destructures a title, headline and hint for the hero. Only the "tamper" branch takes
            // its hint from a parameter (tamperHelp); every other branch uses fixed phrases, and
            // any unrecognised reason gets the end-of-day texts.
            val (heroTitle, heroSub, heroHint) = when (reason) {
                "school" -> Triple(
                    tr("Сейчас школа", "School time", "Hora de escuela"),
                    tr("Сначала уроки", "Lessons first", "Primero las clases"),
                    tr(
                        "Сейчас работают только приложения для школы.",
                        "Only school apps work right now.",
                        "Ahora solo funcionan las apps para la escuela.",
                    ),
                )
                "tamper" -> Triple(
                    tr("Защита", "Protection", "Protección"),
                    tr(
                        "Нужно восстановить защиту",
                        "Protection needs fixing",
                        "Hay que restaurar la protección",
                    ),
                    tamperHelp,
                )
                "schedule" -> Triple(
                    tr("Время отдыха", "Rest time", "Descanso"),
                    tr("Отдыхаем и набираемся сил", "Resting and recharging", "Descansamos y cargamos pilas"),
                    tr(
                        "Отличное время, чтобы погулять, почитать или позвать кого-то поиграть.",
                        "A great time for a walk, a book or playing with someone.",
                        "Buen momento para pasear, leer o jugar con alguien.",
                    ),
                )
                "app" -> Triple(
                    tr("Приложение недоступно", "App closed", "App cerrada"),
                    tr("Сейчас это приложение на паузе", "This app is paused for now", "Esta app está en pausa"),
                    tr("Так договорились в семье.", "That's the family rule.", "Es la regla de la familia."),
                )
                else -> Triple(
                    tr("На сегодня всё", "That's all for today", "Por hoy es todo"),
                    tr("Ты молодец сегодня!", "You did great today!", "¡Hoy lo hiciste genial!"),
                    tr(
                        "Завтра время обновится. Самое время погулять, почитать или порисовать.",
                        "Time resets tomorrow. Great time for a walk, a book or drawing.",
                        "Mañana se renueva el tiempo. Buen momento para pasear, leer o dibujar.",
                    ),
                )
            }
            // Uses the same reason keys as the text mapping above, so a new reason must be added
            // to both or its words and art will come from different branches. For example,
            // "schedule" maps to REST, while an unlisted value maps to CELEBRATE.
            val scene = when (reason) {
                "school" -> AnScene.SCHOOL
                "tamper" -> AnScene.PROTECT
                "schedule" -> AnScene.REST
                "app" -> AnScene.BLOCKED
                else -> AnScene.CELEBRATE
            }
            // Keyed only on kidPhoto, so the file is read and decoded on first composition and
            // again only when kidPhoto changes. A photo file replaced while kidPhoto stays true is
            // not reloaded.
            val photo: ImageBitmap? = remember(kidPhoto) {
                // takeIf yields null when kidPhoto is false or the file does not exist, so
                // readBytes only runs on an existing file.
                val f = ChildSync.photoFile(context).takeIf { kidPhoto && it.exists() }
                f?.let { file ->
                    val bytes = file.readBytes()
                    // decodeByteArray returns null for bytes it cannot decode, so the safe call
                    // turns an unreadable file into "no photo" instead of a crash.
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        ?.asImageBitmap()
                }
            }
            // The art lookup gets the scene chosen above plus the child's avatar, gender,
            // character and slot; its result is what AnHero draws as its scene.
            val kidArt = anSceneRes(kidAvatar, kidGender, scene, kidCharacter, kidSlot)
            // avatar is either a composable lambda or null. The photo card is left out for
            // "tamper" even when a photo was decoded, so that screen shows only the scene art.
            AnHero(
                scene = kidArt,
                title = heroTitle,
                headline = heroSub,
                hint = heroHint,
                imageHeight = 900,
                avatar = if (photo != null && reason != "tamper") {
                    { NcPhotoCard(photo, "", modifier = Modifier.size(260.np, 300.np)) }
                } else null,
            )

            // Центральная карточка.
            val tone = when (reason) {
                "tamper" -> AnTone.PEACH
                "schedule" -> AnTone.LAVENDER
                else -> AnTone.MINT
            }
            // Tone is peach for "tamper", lavender for "schedule" and mint for every other reason,
            // including "school" and "app". SIDE gives the same start and end inset as the button
            // column and the allowed-apps section, so their edges line up.
            AnPanel(tone, Modifier.padding(start = SIDE.np, top = 40.np, end = SIDE.np).fillMaxWidth()) {
                Column(
                    Modifier.fillMaxWidth().padding(44.np),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Each branch fills the card with strings the caller already formatted for
                    // that reason (schoolUntilText, tamperReason, wait and nextAt, usedText);
                    // nothing here computes or reformats them.
                    when (reason) {
                        "school" -> {
                            AnIcon("school", size = 90)
                            AnText(
                                schoolUntilText, size = 36, color = An.ink,
                                modifier = Modifier.padding(top = 16.np), weight = FontWeight.Bold, maxLines = 2,
                                align = TextAlign.Center,
                            )
                        }
                        "tamper" -> {
                            AnIcon("shield", size = 90)
                            AnHand(
                                tamperReason, size = 52, color = An.ink, modifier = Modifier.padding(top = 16.np),
                                maxLines = 3, align = TextAlign.Center, shadow = false,
                            )
                        }
                        "schedule" -> {
                            AnText(
                                tr("До следующего доступа", "Until you can use it again", "Hasta el próximo acceso"),
                                size = 32, color = An.inkMuted, maxLines = 1,
                            )
                            // The countdown text is shown at the largest size in the card, with
                            // nextAt on the line below it.
                            AnHand(wait, size = 96, color = An.ink, align = TextAlign.Center, shadow = false)
                            AnText(nextAt, size = 34, color = An.ink, weight = FontWeight.SemiBold, maxLines = 1)
                        }
                        "app" -> {
                            AnIcon("lock", size = 90)
                            AnText(
                                tr(
                                    "Родитель закрыл это приложение",
                                    "Your parent closed this app", "Tu padre o madre cerró esta app",
                                ),
                                size = 36, color = An.ink, modifier = Modifier.padding(top = 16.np),
                                weight = FontWeight.Bold, maxLines = 2, align = TextAlign.Center,
                            )
                            // The hint to ask is shown only when paired. The ask button further
                            // down is gated by canAskApp instead, so the two are controlled
                            // separately.
                            if (paired) AnText(
                                tr(
                                    "Нужно для учёбы или очень хочется? Попроси — мама или папа увидят у себя.",
                                    "Need it for school or really want it? Ask — your parent will see it.",
                                    "¿Lo necesitas o te apetece mucho? Pide: tus padres lo verán.",
                                ),
                                size = 30, color = An.inkMuted,
                                modifier = Modifier.padding(top = 10.np), maxLines = 3, align = TextAlign.Center,
                            )
                        }
                        else -> {
                            // The fallback branch reuses nextAt, the same parameter the "schedule"
                            // branch shows under the countdown, here as the main line above
                            // usedText.
                            AnHand(nextAt, size = 60, color = An.ink, align = TextAlign.Center, shadow = false)
                            AnText(usedText, size = 32, color = An.inkMuted, modifier = Modifier.padding(top = 10.np), maxLines = 2, align = TextAlign.Center)
                        }
                    }
                }
            }

            // ── ОСНОВНЫЕ КНОПКИ (нижняя панель действий)
            Column(
                Modifier.padding(horizontal = SIDE.np, vertical = 30.np),
                verticalArrangement = Arrangement.spacedBy(24.np),
                horizontalAlignment = Alignment.Start,
            ) {
                // Only "app" gets the ask and home buttons, and every other reason gets the call
                // button instead. So onHome and onAskApp are reachable only on "app" screens, and
                // onCall never on them.
                if (reason == "app") {
                    if (canAskApp) {
                        // Once askedApp is true the button stays visible with a waiting label, but
                        // enabled = !askedApp stops further taps from calling onAskApp again.
                        AnButton(
                            tr(
                                if (askedApp) "Попросили — ждём ответа" else "Попросить открыть",
                                if (askedApp) "Asked — waiting" else "Ask to open",
                                if (askedApp) "Pedido: esperando" else "Pedir que la abran",
                            ),
                            AnTone.MINT, Modifier.fillMaxWidth(), enabled = !askedApp, icon = "clock",
                            onClick = onAskApp,
                        )
                    }
                    AnButton(
                        tr("На главный экран", "Home screen", "Pantalla de inicio"),
                        AnTone.PAPER, Modifier.fillMaxWidth(), icon = "home", onClick = onHome,
                    )
                } else {
                    // The call button turns mint only for "tamper", where it becomes the tinted
                    // action because the cabinet button below is hidden.
                    AnButton(
                        callText, if (reason == "tamper") AnTone.MINT else AnTone.PAPER,
                        Modifier.fillMaxWidth(), icon = "phone", onClick = onCall,
                    )
                }

                // Hidden for "tamper". Otherwise the label depends on paired, but both labels call
                // the same onCabinet.
                if (reason != "tamper") {
                    AnButton(
                        if (paired) tr("Личный кабинет", "My space", "Mi espacio") else tr("Моё время", "My time", "Mi tiempo"),
                        AnTone.LAVENDER, Modifier.fillMaxWidth(), icon = "profile", onClick = onCabinet,
                    )
                }
                // Shown for every reason; only the label changes. The 15-minute figure exists only
                // in the text, and what actually happens is up to onPin.
                AnButton(
                    if (reason == "tamper") tr("Я родитель — разблокировать", "I'm the parent — unlock", "Soy el padre — desbloquear")
                    else tr("Я родитель — пауза 15 минут", "I'm the parent — pause 15 min", "Soy el padre — pausa 15 min"),
                    AnTone.PAPER, Modifier.fillMaxWidth(), icon = "shield", onClick = onPin,
                )
                // The Wi-Fi row appears only when the caller passes onWifi, since the default null
                // hides it. clickable is applied before padding, so the vertical padding is part
                // of the tap area.
                if (onWifi != null) {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable(onClick = onWifi)
                            .padding(vertical = 12.np),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The fully qualified name resolves to the AnIcon in this same package;
                        // soft = true is passed only here.
                        com.telvenix.ui.AnIcon("wifi", size = 44, soft = true)
                        Spacer(Modifier.width(12.np))
                        AnText(
                            tr("Подключиться к Wi-Fi", "Connect to Wi-Fi", "Conectarse a Wi-Fi"),
                            size = 32,
                            color = An.paper,
                            maxLines = 1,
                        )
                    }
                }

                // The task-or-points hint appears only for a paired child on the "schedule" screen
                // or the fallback screen; the other three known reasons are excluded one by one.
                if (paired && reason != "app" && reason != "school" && reason != "tamper") {
                    AnText(
                        tr(
                            "Сделай задание или купи время за баллы",
                            "Do a task or buy time with points",
                            "Haz una tarea o compra tiempo con puntos",
                        ),
                        size = 30, color = An.muted, modifier = Modifier.fillMaxWidth(),
                        maxLines = 2, align = TextAlign.Center,
                    )
                }
            }

            // ── РАЗРЕШЁННЫЕ ПРИЛОЖЕНИЯ
            if (reason != "app" && allowed.isNotEmpty()) {
                // The section uses the shared SIDE inset and is drawn only for non-"app" reasons
                // when the allowed list is not empty.
                Box(Modifier.padding(horizontal = SIDE.np)) {
                    // For "tamper" the caller's allowedTitle is replaced with a fixed
                    // message-your-parent heading; every other reason uses allowedTitle.
                    AnimeSection(if (reason == "tamper") tr("Написать маме или папе", "Message your parent", "Escribir a tus padres") else allowedTitle) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(24.np),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // At most four tiles are shown, and the rest of the list is ignored
                        // without any indicator. The Row does not scroll, so four tiles take 4 ×
                        // 200 + 3 × 24 = 872 units of width.
                        for (app in allowed.take(4)) {
                            // Keyed on context and app, so each tile keeps the same lambda across
                            // recompositions and gets a new one only when its entry or the context
                            // changes.
                            val launch: () -> Unit = remember(context, app) {
                                {
                                    // getLaunchIntentForPackage returns null for a package with no
                                    // launchable activity, and the safe-call chain then makes the
                                    // tap do nothing. FLAG_ACTIVITY_NEW_TASK lets startActivity
                                    // work even when the context is not an Activity.
                                    context.packageManager.getLaunchIntentForPackage(app.pkg)
                                        ?.apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                                        ?.let { context.startActivity(it) }
                                }
                            }
                            Column(
                                Modifier
                                    .width(200.np)
                                    .clickable(onClick = launch),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Top,
                            ) {
                                // The icon is optional. Without it the tile shows only its two
                                // text lines, so tiles in the same row can differ in height.
                                app.icon?.let {
                                    Image(it, contentDescription = null, modifier = Modifier.size(100.np))
                                }
                                AnText(
                                    app.label, size = 28, color = An.text,
                                    maxLines = 1, align = TextAlign.Center,
                                )
                                AnText(
                                    tr("можно сейчас", "allowed now", "permitido"),
                                    size = 24, color = An.mint, maxLines = 1,
                                )
                            }
                        }
                    }
                    }
                }

                // This spacer is added only along with the allowed-apps section, giving it a
                // bottom margin; when the section is skipped the column ends at the buttons.
                Spacer(Modifier.height(40.np))
            }
        }
    }
}
