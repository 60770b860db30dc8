/*
 * Draws the full-screen block overlay: the `reason` string selects the two-line title, the hero
 * art, the body panel and the set of action buttons. Any value other than "school", "tamper",
 * "schedule" or "app" falls through to the daily-limit layout in every branch. All text and timing
 * values come in already resolved, and each button only calls back into the caller. The one action
 * handled here is launching an allowed app through PackageManager. NcBlockButton finds its pressed
 * and disabled art by adding a suffix to the resource name of the normal drawable.
 */
package com.telvenix.ui

import android.content.Intent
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.telvenix.R
import com.telvenix.data.InstalledApps
import com.telvenix.logic.tr

/** One art frame (sized, anchored) drawn from an explicit [res]. */
@Composable private fun BArt(
  res: Int, modifier: Modifier, scale: ContentScale = ContentScale.Fit,
  alignment: Alignment = Alignment.Center,
) {
  // The null content description marks the art as decorative, so accessibility services skip it.
  Image(painterResource(res), null, modifier = modifier, alignment = alignment, contentScale = scale)
}

/** A themed button that swaps to its `_pressed` / `_disabled` art (picked by resource name). */
@Composable
private fun NcBlockButton(
  label: String, normal: Int, icon: Int?, enabled: Boolean = true, onClick: () -> Unit,
) {
  val ctx = LocalContext.current
  // Takes the entry name of the normal drawable, for example "nc_40_03_button", so that sibling
  // variants can be found by naming convention.
  val name = ctx.resources.getResourceEntryName(normal)
  // v("pressed") looks up "nc_40_03_button_pressed". getIdentifier returns 0 for a missing
  // resource, and takeIf turns that 0 into null.
  fun v(s: String) = ctx.resources.getIdentifier("${name}_$s", "drawable", ctx.packageName)
    .takeIf { it != 0 }
  // A missing pressed variant falls back to the normal art. A missing disabled variant stays null
  // and is passed on as null.
  NcPart(normal, v("pressed") ?: normal, v("disabled"), Modifier.fillMaxWidth().height(110.np), enabled, onClick) {
    Row(Modifier.matchParentSize().padding(horizontal = 40.np), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
      // The icon and its 20-unit gap appear only when an icon is given, and the label stays
      // centred either way.
      if (icon != null) { NcIcon(icon, 42); Spacer(Modifier.width(20.np)) }
      NcDisplay(label, 40, textAlign = TextAlign.Center)
    }
  }
}

/**
 * Block overlay built from the cropped concept parts.
 *
 * [reason] picks the title, art, body text and buttons: "school", "tamper", "schedule" and "app"
 * each have their own screen; any other value shows the daily-limit screen.
 * [usedLine]/[nextAt]/[wait]/[tamperReason] are resolved by the caller.
 */
@Composable
fun NightCityBlock(
  reason: String,
  avatar: String?,
  gender: String?,
  slot: Int,
  character: String?,
  nextAt: String,
  wait: String,                   // countdown shown on the rest screen
  usedLine: String,
  schoolName: String,
  tamperReason: String,
  tamperFix: String,
  paired: Boolean,
  canAsk: Boolean,
  askedApp: Boolean,
  callLabel: String,
  allowed: List<InstalledApps.Entry>,
  allowedTitle: String,
  onHome: () -> Unit,
  onAsk: () -> Unit,
  onCall: () -> Unit,
  onOpen: () -> Unit,
  onPin: () -> Unit,
  onWifi: (() -> Unit)? = null,
) {
  // Kept for launching the allowed apps further down.
  val ctx = LocalContext.current

  Box(Modifier.fillMaxSize()) {
    NcBackdrop()
    // safeDrawingPadding keeps content clear of system bars and cutouts. The scroll is needed
    // because the fixed heights (a 760-unit hero alone) can be taller than the screen.
    Column(Modifier.fillMaxSize().safeDrawingPadding().verticalScroll(rememberScrollState())) {
      // Top lockup: brand symbol + wordmark.
      Row(Modifier.padding(start = 50.np, top = 20.np), verticalAlignment = Alignment.CenterVertically) {
        Image(painterResource(R.drawable.ic_minutly_symbol), null, modifier = Modifier.size(62.np))
        Spacer(Modifier.width(18.np))
        NcText("Tickwise", 38, weight = FontWeight.ExtraBold, maxLines = 1)
      }

      // Two-line title per reason.
      val ruT = when (reason) { "school" -> "Сейчас" to "школа"; "tamper" -> "Нужно" to "восстановить защиту"; "schedule" -> "Время" to "отдыха"; "app" -> "Приложение" to "недоступно"; else -> "На сегодня" to "всё!" }
      // Each when returns a (first line, second line) pair in one language, so "schedule" gives
      // "Rest" to "time" in English.
      val enT = when (reason) { "school" -> "School" to "time"; "tamper" -> "Protection" to "needs fixing"; "schedule" -> "Rest" to "time"; "app" -> "App" to "closed"; else -> "That's all" to "for today!" }
      val esT = when (reason) { "school" -> "Ahora" to "escuela"; "tamper" -> "Hay que" to "restaurar la protección"; "schedule" -> "Hora de" to "descansar"; "app" -> "App" to "cerrada"; else -> "Por hoy" to "¡es todo!" }
      // Each line takes the matching element from the Russian, English and Spanish pairs, and tr
      // receives all three.
      val firstLine = tr(ruT.first, enT.first, esT.first)
      val secondLine = tr(ruT.second, enT.second, esT.second)

      // The title is split over two NcTitleText calls at sizes 130 and 120. Each call fills only
      // one of the two text slots and leaves the other empty.
      NcTitleText(firstLine, "", 130, Modifier.padding(start = 30.np, top = 30.np))
      NcTitleText("", secondLine, 120, Modifier.padding(start = 30.np), 2)

      // Only "limit" gets CELEBRATE. "app", "tamper" and any unknown reason get THOUGHTFUL, and
      // "tamper" never draws a pose.
      val pose = when (reason) { "school" -> NcPose.BOOKS; "schedule" -> NcPose.SLEEPY; "limit" -> NcPose.CELEBRATE; else -> NcPose.THOUGHTFUL }

      // Hero art per reason.
      Box(Modifier.fillMaxWidth().height(760.np)) {
        // The hero box has a fixed height of 760, so each branch sizes its art to fit inside it.
        // In the "app" branch, drawing order sets the stacking: banner at the bottom, pose in the
        // middle, lock badge on top.
        when (reason) {
          "school" -> BArt(ncPoseRes(avatar, gender, pose, character, slot), Modifier.align(Alignment.Center).size(width = 800.np, height = 760.np), ContentScale.Fit, alignment = Alignment.BottomCenter)
          "tamper" -> {
            BArt(R.drawable.nc_43_protection_shield, Modifier.align(Alignment.Center).size(width = 700.np, height = 760.np))
          }
          // Falls back to the balcony scene when the sleepy pose is just the kid's plain portrait.
          "schedule" -> {
            val bedtime = ncPoseRes(avatar, gender, NcPose.SLEEPY, character, slot)
            // The two resource ids are compared as Ints, so the fallback triggers only when both
            // resolve to the very same drawable.
            BArt(if (bedtime == ncPortraitRes(ncCharacter(avatar, gender, character, slot))) R.drawable.nc_11_sleepy_balcony else bedtime, Modifier.align(Alignment.Center).size(width = 820.np, height = 760.np))
          }
          // Blocked banner, the kid's pose and a lock badge.
          "app" -> {
            // The banner is pushed down 40 units and stretched with FillBounds to the full width
            // by 700, ignoring its aspect ratio.
            BArt(R.drawable.nc_40_01_blocked_portrait_banner, Modifier.offset(x = 0.np, y = 40.np).fillMaxWidth().height(700.np), ContentScale.FillBounds)
            BArt(ncPoseRes(avatar, gender, pose, character, slot), Modifier.offset(x = 20.np, y = 0.np).size(width = 720.np, height = 740.np), ContentScale.Fit, alignment = Alignment.BottomCenter)
            // Aligned to the top-right corner, then moved 30 units left and 60 units down so it
            // overlaps the banner edge.
            BArt(R.drawable.nc_40_lock_badge, Modifier.align(Alignment.TopEnd).offset(x = (-30).np, y = 60.np).size(220.np))
          }
          else -> BArt(ncPoseRes(avatar, gender, pose, character, slot), Modifier.align(Alignment.Center).size(width = 820.np, height = 760.np), ContentScale.Fit, alignment = Alignment.BottomCenter)
        }
      }

      // Reason body inside its cut panel.
      Column(Modifier.padding(horizontal = 30.np).fillMaxWidth().ncCutPanel(0.06f).padding(36.np), horizontalAlignment = Alignment.CenterHorizontally) {
        // Same reason split as the title. An unrecognised reason lands in the final else and shows
        // the daily-limit body.
        if (reason == "school") {
          NcText(schoolName, 36, Nc.text, weight = FontWeight.Bold, maxLines = 2, textAlign = TextAlign.Center)
          NcText(tr("Сейчас работают только приложения для школы", "Only school apps work right now", "Ahora solo funcionan las apps para la escuela"), 26, Nc.muted, Modifier.padding(top = 10.np), maxLines = 2, textAlign = TextAlign.Center)
        } else if (reason == "tamper") {
          Row(verticalAlignment = Alignment.CenterVertically) {
            NcIcon(R.drawable.nc_ic_wifi, 44, Nc.cyan)
            Spacer(Modifier.width(16.np))
            // weight(1f) gives the reason text whatever row width is left after the icon and
            // spacer, and it wraps up to three lines.
            NcDisplay(tamperReason, 40, modifier = Modifier.weight(1f), maxLines = 3)
          }
          NcText(tamperFix, 26, Nc.muted, Modifier.padding(top = 12.np), maxLines = 4, textAlign = TextAlign.Center)
        } else if (reason == "schedule") {
          NcText(tr("До следующего доступа", "Until you can use it again", "Hasta el próximo acceso"), 30, Nc.muted, maxLines = 1)
          // The countdown is the largest text on the rest screen, at size 84. nextAt follows below
          // it as the clock time.
          NcDisplay(wait, 84, textAlign = TextAlign.Center)
          NcText(nextAt, 32, Nc.cyan, maxLines = 1)
          NcText(tr("Отличное время, чтобы погулять, почитать или позвать кого-то поиграть", "A great time for a walk, a book or playing with someone", "Buen momento para pasear, leer o jugar con alguien"), 26, Nc.muted, Modifier.padding(top = 12.np), maxLines = 3, textAlign = TextAlign.Center)
        } else if (reason == "app") {
          NcText(tr("Родитель закрыл это приложение", "Your parent closed this app", "Tu padre o madre cerró esta app"), 36, Nc.text, weight = FontWeight.Bold, maxLines = 2, textAlign = TextAlign.Center)
          // The ask hint is shown only when paired is true, since asking is a paired-parent
          // feature.
          if (paired) NcText(tr("Нужно для учёбы или очень хочется? Попроси — мама или папа увидят у себя.", "Need it for school or really want it? Ask — your parent will see it.", "¿Lo necesitas o te apetece mucho? Pide: tus padres lo verán."), 26, Nc.muted, Modifier.padding(top = 10.np), maxLines = 3, textAlign = TextAlign.Center)
        } else {
          // Daily limit reached.
          NcText(nextAt, 34, Nc.cyan, weight = FontWeight.Bold, maxLines = 1)
          NcText(usedLine, 30, Nc.text, Modifier.padding(top = 8.np), maxLines = 2, textAlign = TextAlign.Center)
          NcText(tr("Завтра время обновится. Самое время погулять, почитать или порисовать", "Time resets tomorrow. Great time for a walk, a book or drawing", "Mañana se renueva el tiempo. Buen momento para pasear o leer"), 26, Nc.muted, Modifier.padding(top = 12.np), maxLines = 3, textAlign = TextAlign.Center)
        }
      }

      // Actions
      Column(Modifier.padding(horizontal = 30.np, vertical = 24.np), verticalArrangement = Arrangement.spacedBy(14.np)) {
        if (reason == "app") {
          // The ask button appears only when canAsk is true. Once askedApp is true, it switches to
          // the waiting label and is passed enabled = false.
          if (canAsk) NcBlockButton(tr(if (askedApp) "Попросили — ждём ответа" else "Попросить открыть", if (askedApp) "Asked — waiting" else "Ask to open", if (askedApp) "Pedido: esperando" else "Pedir que la abran"), R.drawable.nc_40_03_button, R.drawable.nc_ic_clock, enabled = !askedApp, onClick = onAsk)
          NcBlockButton(tr("На главный экран", "Home screen", "Pantalla de inicio"), R.drawable.nc_40_04_button, R.drawable.nc_ic_home, onClick = onHome)
        } else {
          // Every screen except "app" gets the call button. Only "tamper" uses its own button art.
          NcBlockButton(callLabel, if (reason == "tamper") R.drawable.nc_43_03_button else R.drawable.nc_11_01_button, R.drawable.nc_ic_phone, onClick = onCall)
        }
        // "tamper" hides this button. Elsewhere the label depends on paired: "My space" when
        // paired, "My time" otherwise.
        if (reason != "tamper") {
          NcBlockButton(tr(if (paired) "Личный кабинет" else "Моё время", if (paired) "My space" else "My time", if (paired) "Mi espacio" else "Mi tiempo"), R.drawable.nc_11_02_button, R.drawable.nc_ic_profile, onClick = onOpen)
        }
        // Shown on every screen. Only the label and art change between "unlock" on "tamper" and
        // the 15-minute pause elsewhere, and both labels call the same onPin, so the caller
        // decides the action.
        NcBlockButton(tr(if (reason == "tamper") "Я родитель — разблокировать" else "Я родитель — пауза 15 минут", if (reason == "tamper") "I'm the parent — unlock" else "I'm the parent — pause 15 min", if (reason == "tamper") "Soy el padre — desbloquear" else "Soy el padre — pausa 15 min"), if (reason == "tamper") R.drawable.nc_43_02_button else R.drawable.nc_11_03_button, R.drawable.nc_ic_shield, onClick = onPin)
        // The Wi-Fi row appears only when the caller supplies onWifi.
        if (onWifi != null) {
          Row(Modifier.fillMaxWidth().clickable { onWifi() }.padding(vertical = 12.np), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
            NcIcon(R.drawable.nc_ic_wifi, 34, Nc.cyan)
            Spacer(Modifier.width(12.np))
            NcText(tr("Подключиться к Wi-Fi", "Connect to Wi-Fi", "Conectarse a Wi-Fi"), 28, Nc.cyan, weight = FontWeight.Bold, maxLines = 1)
          }
        }
        // Hint for paired kids on the rest and limit screens
        if (paired && reason != "app" && reason != "school" && reason != "tamper") NcText(tr("Сделай задание или купи время за баллы", "Do a task or buy time with points", "Haz una tarea o compra tiempo con puntos"), 26, Nc.muted, Modifier.fillMaxWidth(), maxLines = 2, textAlign = TextAlign.Center)
      }

      // Apps that still work, launched directly.
      if (reason != "app" && allowed.isNotEmpty()) {
        // The allowed-apps panel is skipped on the "app" screen and whenever the list is empty.
        Column(Modifier.padding(start = 30.np, end = 30.np, bottom = 40.np).fillMaxWidth().ncCutPanel(0.06f).padding(28.np)) {
          // On "tamper" the panel title is fixed to messaging a parent, and otherwise the caller's
          // allowedTitle is used.
          NcText(if (reason == "tamper") tr("Написать маме или папе", "Message your parent", "Escribir a tus padres") else allowedTitle, 30, Nc.muted, maxLines = 1)
          Row(Modifier.padding(top = 16.np), horizontalArrangement = Arrangement.spacedBy(24.np)) {
            // Only the first four entries are shown, so a list of six shows entries one to four.
            // Tapping an entry asks PackageManager for its launch intent; a package with no
            // launcher activity returns null and the tap does nothing. FLAG_ACTIVITY_NEW_TASK lets
            // startActivity work even when ctx is not an Activity.
            allowed.take(4).forEach { e ->
              Column(Modifier.width(200.np).clickable { ctx.packageManager.getLaunchIntentForPackage(e.pkg)?.let { ctx.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } }, horizontalAlignment = Alignment.CenterHorizontally) {
                // An entry without an icon shows only its label and tag.
                e.icon?.let { Image(it, null, modifier = Modifier.size(100.np)) }
                NcText(e.label, 26, Nc.text, maxLines = 1, textAlign = TextAlign.Center)
                // Every listed entry carries the same "allowed now" tag.
                NcText(tr("можно сейчас", "allowed now", "permitido"), 22, Nc.mint, maxLines = 1)
              }
            }
          }
        }
      }
    }
  }
}
