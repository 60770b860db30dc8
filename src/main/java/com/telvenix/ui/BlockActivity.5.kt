package com.telvenix.ui

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvenix.R
import com.telvenix.data.InstalledApps
import com.telvenix.data.Prefs
import com.telvenix.logic.Tamper
import com.telvenix.logic.WifiPanel
import com.telvenix.logic.tr

// Screen shown when tampering was detected: background, icon, reason text,
// the allowed apps and the call / WiFi / PIN buttons.
@Composable
private fun WorldTamperBlock(
    reasonText: String,
    allowed: List<InstalledApps.Entry>,
    onCall: () -> Unit,
    onPin: () -> Unit,
) {
    val ctx = LocalContext.current
    Box(Modifier.fillMaxSize()) {
        Art(R.drawable.lw_bg_day, Modifier.fillMaxSize(), ContentScale.Crop)
        // A 55% cream layer over the cropped background art dims it so the text stays readable.
        Box(Modifier.fillMaxSize().background(Lw.cream.copy(alpha = 0.55f)))
        Column(
            Modifier.fillMaxSize().safeDrawingPadding().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(18.dp, Alignment.CenterVertically),
        ) {
            LwIcon(R.drawable.lw_ui_hand, 72.dp, Lw.green)
            Column(
                Modifier
                    .fillMaxWidth()
                    .lwStretchFrame(R.drawable.lw_dialog_top, R.drawable.lw_dialog_middle, R.drawable.lw_dialog_bottom)
                    .padding(start = 26.dp, top = 52.dp, end = 26.dp, bottom = 34.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    tr("Нужна помощь мамы или папы", "Your parent's help is needed", "Hace falta ayuda de tu padre o madre"),
                    color = Lw.ink, fontSize = 24.sp,
                    fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center,
                )
                Text(reasonText, color = Lw.ink, textAlign = TextAlign.Center)
                Text(
                    Tamper.helpText(Prefs(ctx).tamperLockReason),
                    color = Lw.muted,
                    textAlign = TextAlign.Center,
                )
                // With no allowed apps the row is left out entirely rather than drawn empty.
                if (allowed.isNotEmpty()) {
                    // Разрешённые приложения: нажатие на карточку запускает приложение.
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterHorizontally),
                    ) {
                        allowed.forEach { e ->
                            Column(
                                Modifier
                                    .width(68.dp)
                                    .clickable {
                                        // Packages without a launcher entry return null here, so
                                        // tapping their card does nothing.
                                        ctx.packageManager.getLaunchIntentForPackage(e.pkg)?.let {
                                            // The new-task flag starts the chosen app in its own
                                            // task instead of stacking it into this screen's task,
                                            // and lets startActivity work even when ctx is not an
                                            // Activity.
                                            ctx.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                        }
                                    },
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Top,
                            ) {
                                // Apps without an icon show only their label.
                                e.icon?.let {
                                    Image(it, null, Modifier.size(44.dp))
                                }
                                // maxLines = 1 keeps every 68 dp card the same height, so long
                                // labels are cut rather than wrapped.
                                Text(
                                    e.label, color = Lw.ink, fontSize = 12.sp,
                                    textAlign = TextAlign.Center, maxLines = 1,
                                )
                            }
                        }
                    }
                }
            }
            // The call and PIN buttons are always shown; only the WiFi button depends on
            // availability.
            AppButton(onCall, Modifier.fillMaxWidth()) {
                Text(tr("Позвать взрослого", "Call a grown-up", "Llamar a un adulto"))
            }
            // Кнопка WiFi показывается, только если панель WiFi доступна.
            if (WifiPanel.available) {
                AppTextButton(onClick = { WifiPanel.open(ctx) }) {
                    Text(tr("Открыть WiFi", "Open WiFi", "Abrir WiFi"))
                }
            }
            AppOutlinedButton(onPin, Modifier.fillMaxWidth()) {
                Text(tr("Ввести пин-код", "Enter PIN", "Introducir PIN"))
            }
        }
    }
}
