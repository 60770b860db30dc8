package com.telvenix.ui

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import com.telvenix.R
import com.telvenix.data.InstalledApps
import com.telvenix.logic.WifiPanel
import com.telvenix.logic.tr

/**
 * Full-screen block board. The reason picks the background, the art and the buttons: "school",
 * "limit" and "app" each get their own variant, and any other reason falls back to the rest
 * variants.
 */
@Composable
private fun BoardBlock(
    reason: String, title: String, nextAt: String, sub: String, hint: String?,
    paired: Boolean, canAskApp: Boolean, askedApp: Boolean, callText: String,
    allowed: List<InstalledApps.Entry>,
    onHome: () -> Unit, onAskApp: () -> Unit, onCall: () -> Unit,
    onCabinet: () -> Unit, onPin: () -> Unit,
) {
    // Used to launch allowed apps and to open the Wi-Fi panel.
    val ctx = LocalContext.current
    // Full-bleed board: the background picture fills the screen and a scrolling column sits over it.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // full-bleed background per reason
        val bg = when (reason) {
            "school" -> R.drawable.fb_bg_school
            "limit" -> R.drawable.fb_bg_evening
            else -> R.drawable.fb_bg_rest
        }
        // Crop fills the whole screen while keeping the picture's proportions, so its edges may be
        // cut off.
        FbArt(bg, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // Long content scrolls instead of being cut off.
        Column(
            Modifier
                .fillMaxSize()
                .safeDrawingPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 45.px),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Leaves the top of the background picture visible above the note.
            Spacer(Modifier.height(300.px))
            FbPaper(R.drawable.fb_note_cream, Modifier.fillMaxWidth(), true) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 70.px, top = 105.px,
                            end = 70.px, bottom = 90.px,
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // An "app" block uses the rest background, so the lock picture alone marks it.
                    val art = when {
                        reason == "school" -> R.drawable.fb_schedule_school
                        reason == "app" -> R.drawable.fb_lock
                        else -> R.drawable.fb_doodle_cat_sleep
                    }
                    FbArt(art, Modifier.size(420.px, 350.px))
                    Spacer(Modifier.height(70.px))
                    FbText(title, kim = 78, bold = true, align = TextAlign.Center)
                    Spacer(Modifier.height(35.px))
                    FbText(sub, kim = 39, align = TextAlign.Center)
                    // The next change time is shown for every block except a single app.
                    if (reason != "app") {
                        Spacer(Modifier.height(40.px))
                        FbText(nextAt, kim = 52, bold = true, align = TextAlign.Center)
                    }
                    if (hint != null) {
                        Spacer(Modifier.height(30.px))
                        FbText(hint, kim = 35, align = TextAlign.Center)
                    }
                }
            }
            Spacer(Modifier.height(35.px))
            // The button set depends on the reason: a single app, school hours, or everything else
            // (limit and rest).
            if (reason == "app") {
                FbButton(tr("На главный экран", "Go to home screen", "Ir a la pantalla de inicio"), onHome, width = 185)
                // The ask button appears only when a request is possible, and it stops pulsing
                // once the request has been sent.
                if (canAskApp) {
                    Spacer(Modifier.height(15.px))
                    FbButton(
                        tr(
                            if (askedApp) "Попросили — ждём ответа" else "Попросить открыть",
                            if (askedApp) "Asked — waiting for an answer" else "Ask to open",
                            if (askedApp) "Pedido: esperando respuesta" else "Pedir que la abran",
                        ),
                        onAskApp,
                        compact = false,
                        width = 185,
                        pulse = !askedApp, // a live, waiting request draws the eye to it
                    )
                }
                Spacer(Modifier.height(15.px))
                FbButton(tr("Моё время", "My time", "Mi tiempo"), onCabinet, compact = false, width = 170)
            } else if (reason == "school") {
                // In school hours the board offers only going home and the call button.
                FbButton(tr("На главный экран", "Go to home screen", "Ir a la pantalla de inicio"), onHome, width = 200)
                Spacer(Modifier.height(25.px))
                FbButton(callText, onCall, compact = false, width = 200, kim = 34)
            } else {
                FbButton(tr("Моё время", "My time", "Mi tiempo"), onCabinet, width = 200)
                // The task and points hint appears only on a paired device under a time limit.
                // Otherwise the spacer keeps a similar gap above the call button.
                if (paired && reason == "limit") {
                    FbText(
                        tr(
                            "Сделай задание или купи время за баллы",
                            "Do a task or buy time with points",
                            "Haz una tarea o compra tiempo con puntos",
                        ),
                        kim = 31,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 50.px, vertical = 20.px),
                        align = TextAlign.Center,
                    )
                } else Spacer(Modifier.height(25.px))
                FbButton(callText, onCall, compact = false, width = 190, kim = 34)
            }
            // The apps that still work right now, shown only when there is something to open.
            if (allowed.isNotEmpty()) {
                Spacer(Modifier.height(25.px))
                FbText(allowedTitle(reason), kim = 32, color = Fb.blue, align = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(15.px))
                // This row does not wrap. Each app takes 190 px plus a 40 px gap, so three apps
                // need 3·190 + 2·40 = 650 px.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(40.px, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.Top,
                ) {
                    allowed.forEach { app ->
                        Column(
                            Modifier
                                .width(190.px)
                                .clickable {
                                    // This is null when the package has no launcher activity, and
                                    // then the tap does nothing. NEW_TASK starts the app in its
                                    // own task rather than on top of this screen.
                                    ctx.packageManager.getLaunchIntentForPackage(app.pkg)
                                        ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        ?.let(ctx::startActivity)
                                },
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // An entry without an icon shows only its label.
                            app.icon?.let {
                                Image(
                                    it, null, Modifier.size(120.px),
                                )
                            }
                            // One line per label keeps the columns the same height.
                            FbText(app.label, kim = 27, maxLines = 1)
                        }
                    }
                }
            }
            // Wi-Fi control only when the Wi-Fi panel can be opened.
            if (WifiPanel.available) {
                Spacer(Modifier.height(20.px))
                FbText(
                    wifiText(),
                    kim = 32, color = Fb.blue, align = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth().clickable { WifiPanel.open(ctx) }
                        .padding(vertical = 25.px),
                )
            } else {
                Spacer(Modifier.height(30.px))
            }
            // The parent pause link is shown for every reason.
            FbText(
                tr(
                    "Я родитель — пауза 15 минут",
                    "I'm the parent — pause 15 minutes",
                    "Soy el padre o la madre — pausa de 15 minutos",
                ),
                kim = 32, color = Fb.blue, align = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().clickable(onClick = onPin).padding(vertical = 25.px),
            )
            // Keeps the last link off the bottom edge when the column is scrolled to the end.
            Spacer(Modifier.height(30.px))
        }
    }
}
