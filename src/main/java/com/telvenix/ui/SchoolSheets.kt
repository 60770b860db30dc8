/*
 * Builds the School mode settings screen and a one-line status summary of a SchoolPlan.
 * SchoolSheet keeps a local copy of the plan in Compose state and routes every edit through save,
 * which updates that copy, writes prefs.school and calls onChange. A school place is set in one of
 * two ways: a disclosure dialog, then a permission request, then currentLocation, then setPlace;
 * or pasted text checked by SchoolPlan.parsePlace. In the INDUSTRIAL theme all state and callbacks
 * go to IndustrialSchool, while other themes draw the sections inline. schoolStatus and daysText
 * turn a plan into short text, and they run the day range and the times through Lang and
 * formatClock.
 */
package com.telvenix.ui

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telvenix.data.ControlSettings
import com.telvenix.data.SchoolPlan
import com.telvenix.logic.Lang
import com.telvenix.logic.Perms
import com.telvenix.logic.formatClock
import com.telvenix.logic.tr
import java.time.DayOfWeek
import java.time.format.TextStyle
import java.util.Locale

/**
 * Edits the plan in prefs; local says whether the screen runs on the device being controlled, and
 * only then are on-device location capture and permission checks offered. A null onPremium means
 * Premium can't be bought from this screen, and the locked and read-only states are built on that.
 */
@Composable
fun SchoolSheet(prefs: ControlSettings, local: Boolean,
                onApps: () -> Unit, onChange: () -> Unit,
                placeAllowed: Boolean = true,
                onPremium: (() -> Unit)? = null) {
    // remember has no key, so prefs.school is read only when the sheet enters composition; after
    // that the local copy changes only through save.
    var plan by remember { mutableStateOf(prefs.school) }
    var placeText by remember { mutableStateOf("") }
    var placeError by remember { mutableStateOf<String?>(null) }
    var locating by remember { mutableStateOf(false) }
    // When true, the disclosure dialog is shown, and the location permission is requested only
    // after the user confirms it.
    var disclosePlace by remember { mutableStateOf(false) }
    val ctx = LocalContext.current
    val c = LocalAppColors.current
    val accent = ModeColors.school

    // The local state is set first so the screen redraws with the new plan; then it is saved to
    // prefs, and onChange runs last so listeners see the saved value.
    fun save(p: SchoolPlan) { plan = p; prefs.school = p; onChange() }
    // Saving coordinates also turns byPlace on, and it clears the paste box and any error so stale
    // text doesn't stay next to the new place.
    fun setPlace(lat: Double, lon: Double) {
        save(plan.copy(byPlace = true, lat = lat, lon = lon))
        placeText = ""; placeError = null
    }
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()) { grants ->
        if (grants.values.any { it }) {
            // While locating is true the capture button is disabled and shows progress; it is
            // reset when the callback fires, whether or not a fix came back.
            locating = true
            currentLocation(ctx) { loc ->
                locating = false
                if (loc != null) setPlace(loc.latitude, loc.longitude)
                else placeError = tr(
                    "Не удалось определить место — включите геолокацию",
                    "Couldn't get the location — turn on location services",
                    "No se pudo obtener la ubicación: activa la ubicación",
                )
            }
        } else placeError = tr(
            "Без доступа к местоположению место не запомнить",
            "Can't save the place without location access",
            "Sin acceso a la ubicación no se puede guardar el lugar",
        )
    }

    // The confirm action hides the dialog and then requests both location permissions; the dismiss
    // action only hides it.
    if (disclosePlace) DisclosureDialog(Disclosure.SCHOOL_PLACE, {
        disclosePlace = false
        permLauncher.launch(arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"))
    }) { disclosePlace = false }

    // The INDUSTRIAL layout gets the same state and handlers. placePermMissing is true only on the
    // local device when location permission is absent, so a remote screen never reports it.
    if (c.style == ThemeStyle.INDUSTRIAL) {
        IndustrialSchool(
            plan = plan, local = local, placeAllowed = placeAllowed,
            premiumReadOnly = onPremium == null, locating = locating,
            placeText = placeText, placeError = placeError,
            placePermMissing = local && !Perms.location(ctx),
            save = ::save, onPremium = { onPremium?.invoke() },
            openMap = {
                runCatching {
                    // tr picks the place label by language, and the geo URI centres the map on the
                    // saved coordinates and puts a labelled pin there. runCatching swallows the
                    // failure when no app can open the URI.
                    val q = tr("geo:${plan.lat},${plan.lon}?q=${plan.lat},${plan.lon}(Школа)", "geo:${plan.lat},${plan.lon}?q=${plan.lat},${plan.lon}(School)", "geo:${plan.lat},${plan.lon}?q=${plan.lat},${plan.lon}(Escuela)")
                    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(q)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            },
            onUsePlace = { placeError = null; disclosePlace = true },
            onPlaceText = { placeText = it; placeError = null },
            applyPlaceText = {
                val coords = SchoolPlan.parsePlace(placeText)
                if (coords != null) setPlace(coords.first, coords.second)
                else placeError = tr(
                    "Не нашёл координаты. В Картах: долгое нажатие на школу → скопировать координаты",
                    "No coordinates found. In Maps: long-press the school → copy the coordinates",
                    "No se encontraron coordenadas. En Mapas: mantén pulsada la escuela → copia las coordenadas",
                )
            },
            onApps = { AppsTabRequest.next = 2; onApps() })
        // Returning here skips the inline layout below, so only one of the two layouts is ever
        // drawn.
        return
    }

    Section {
        SwitchRow(tr("Включить режим «Школа»", "Turn on School mode", "Activar el modo Escuela"), plan.enabled) { save(plan.copy(enabled = it)) }
        Muted(tr("Пока режим идёт, открываются только приложения для школы, звонки работают. Время в лимит не идёт.",
            "While it's on, only school apps open and calls work. This time doesn't count toward the limit.",
            "Mientras está activo, solo se abren las apps para la escuela y las llamadas funcionan. Este tiempo no cuenta para el límite."))
    }

    Section(tr("По расписанию", "By schedule", "Por horario")) {
        SwitchRow(tr("В школьные часы", "During school hours", "En horario escolar"), plan.bySchedule) { save(plan.copy(bySchedule = it)) }
        if (plan.bySchedule) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                // DayOfWeek.entries runs Monday to Sunday, so the tiles are in that order. Tapping
                // a selected day removes it from plan.days and tapping an unselected one adds it.
                DayOfWeek.entries.forEach { d ->
                    val on = d in plan.days
                    when (c.style) {
                        ThemeStyle.ANIME -> AnDayTile(d.getDisplayName(TextStyle.SHORT, Lang.locale), on = on, modifier = Modifier.weight(1f)) {
                            save(plan.copy(days = if (on) plan.days - d else plan.days + d))
                        }
                        ThemeStyle.NIGHT -> NcDayTile(d.getDisplayName(TextStyle.SHORT, Lang.locale), on = on, modifier = Modifier.weight(1f)) {
                            save(plan.copy(days = if (on) plan.days - d else plan.days + d))
                        }
                        else -> Text(d.getDisplayName(TextStyle.SHORT, Lang.locale).replaceFirstChar { it.uppercase() },
                            Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).background(if (on) accent else c.surface2)
                                .clickable { save(plan.copy(days = if (on) plan.days - d else plan.days + d)) }
                                .padding(vertical = 9.dp),
                            color = if (on) Color.White else c.text, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                    }
                }
            }
            // The start and end are minute values passed straight to the plan, and the steppers
            // set their range and step.
            TimeStepper(tr("С", "From", "Desde"), plan.fromMin) { save(plan.copy(fromMin = it)) }
            TimeStepper(tr("До", "Until", "Hasta"), plan.toMin) { save(plan.copy(toMin = it)) }
        }
    }

    Section(tr("По месту", "By location", "Por ubicación")) {
        if (!placeAllowed) {
            // Location-based mode needs Premium; when it can't be bought here, say where it can.
            PremiumLock(tr("Когда телефон в школе", "When the phone is at school",
                "Cuando el teléfono está en la escuela")) { onPremium?.invoke() }
            // When Premium can't be bought here, a note says it is bought on the parent's phone;
            // return@Section then hides every place control.
            if (onPremium == null) Muted(tr(
                "Premium оформляется на телефоне родителя.",
                "Premium is purchased on the parent's phone.",
                "Premium se compra en el teléfono de los padres.",
            ))
            return@Section
        }
        SwitchRow(tr("Когда телефон в школе", "When the phone is at school", "Cuando el teléfono está en la escuela"), plan.byPlace) { save(plan.copy(byPlace = it)) }
        // The place controls also show when a place is saved but byPlace is off, so a saved place
        // stays visible and can be changed.
        if (plan.byPlace || plan.hasPlace) {
            if (plan.hasPlace) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Locale.US keeps a dot as the decimal separator in every UI language, with
                    // five decimals, as in "School: 55.75220, 37.61560".
                    Text(tr("Школа: %.5f, %.5f", "School: %.5f, %.5f", "Escuela: %.5f, %.5f").format(Locale.US, plan.lat, plan.lon), Modifier.weight(1f), fontWeight = FontWeight.Bold)
                    AppTextButton(onClick = {
                        runCatching {
                            val q = tr("geo:${plan.lat},${plan.lon}?q=${plan.lat},${plan.lon}(Школа)", "geo:${plan.lat},${plan.lon}?q=${plan.lat},${plan.lon}(School)", "geo:${plan.lat},${plan.lon}?q=${plan.lat},${plan.lon}(Escuela)")
                            ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(q)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        }
                    }) { Text(tr("На карте", "On the map", "En el mapa")) }
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(tr("Радиус", "Radius", "Radio"), Modifier.width(64.dp))
                    // The radius moves in 50 m steps and is kept between 100 and 1000, so 120
                    // becomes 100 on minus, and 980 becomes 1000 on plus.
                    AppOutlinedButton(onClick = { save(plan.copy(radiusM = (plan.radiusM - 50).coerceAtLeast(100))) }) { Text("−") }
                    Text(tr("${plan.radiusM} м", "${plan.radiusM} m", "${plan.radiusM} m"), Modifier.width(70.dp), fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                    AppOutlinedButton(onClick = { save(plan.copy(radiusM = (plan.radiusM + 50).coerceAtMost(1000))) }) { Text("+") }
                }
            } else Text(tr("Место школы ещё не выбрано", "School location not set yet", "Aún no se eligió la ubicación de la escuela"),
                color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)

            // Capturing "this place" needs the device's own location, so the button appears only
            // when the screen runs on that device.
            if (local) {
                AppOutlinedButton(onClick = { placeError = null; disclosePlace = true }, Modifier.fillMaxWidth(), enabled = !locating) {
                    Text(if (locating) tr("Определяю место…", "Getting location…", "Obteniendo ubicación…")
                    else tr("Я сейчас в школе — запомнить это место", "I'm at the school now — save this place", "Estoy en la escuela ahora: guardar este lugar"))
                }
            }
            AppTextField(placeText, { placeText = it; placeError = null }, Modifier.fillMaxWidth(),
                label = { Text(tr("Или вставьте координаты", "Or paste coordinates", "O pega las coordenadas")) },
                placeholder = { Text("55.7522, 37.6156") },
                isError = placeError != null, singleLine = true, shape = RoundedCornerShape(14.dp))
            // The apply button appears only when text has been typed. A failed parse sets
            // placeError, which also puts the text field into its error state.
            if (placeText.isNotBlank()) AppOutlinedButton(onClick = {
                val coords = SchoolPlan.parsePlace(placeText)
                if (coords != null) setPlace(coords.first, coords.second)
                else placeError = tr(
                    "Не нашёл координаты. В Картах: долгое нажатие на школу → скопировать координаты",
                    "No coordinates found. In Maps: long-press the school → copy the coordinates",
                    "No se encontraron coordenadas. En Mapas: mantén pulsada la escuela → copia las coordenadas",
                )
            }, Modifier.fillMaxWidth()) { Text(tr("Использовать эти координаты", "Use these coordinates", "Usar estas coordenadas")) }
            placeError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            if (plan.byPlace) {
                // The else goes with the inner if: on the local device without permission, an
                // error asks for "Allow all the time"; on a remote screen, a muted reminder always
                // shows; on the local device with permission, nothing shows.
                if (!local || !Perms.location(ctx))
                    if (local) Text(tr("Выдайте разрешение «Местоположение: Разрешить всегда»: Настройки → Разрешения",
                        "Grant “Location: Allow all the time”: Settings → Permissions",
                        "Concede «Ubicación: Permitir todo el tiempo»: Ajustes → Permisos"),
                        color = MaterialTheme.colorScheme.error)
                    else Muted(tr("На телефоне ребёнка нужно разрешение «Местоположение: Разрешить всегда».",
                        "Your child's phone needs the “Location: Allow all the time” permission.",
                        "El teléfono de tu hijo necesita el permiso «Ubicación: Permitir todo el tiempo»."))
            }
        }
    }

    // The border turns to the accent colour when the mode is on but no apps are chosen, which
    // points the user to the apps list. AppsTabRequest.next is set before onApps so the apps
    // screen can tell which tab to open.
    Row(Modifier.fillMaxWidth().card(c, 18.dp).border(2.dp,
        if (plan.apps.isEmpty() && plan.enabled) accent else Color.Transparent,
        RoundedCornerShape(18.dp)).clickable { AppsTabRequest.next = 2; onApps() }.padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
        ModeIcon(AppIcons.school, accent)
        Column(Modifier.weight(1f)) {
            Text(tr("Приложения для школы", "School apps", "Apps para la escuela"), fontWeight = FontWeight.ExtraBold)
            Muted(if (plan.apps.isEmpty()) tr("Не выбраны — в школе откроются только звонки",
                "None selected — only calls will work at school",
                "Ninguna elegida: en la escuela solo funcionarán las llamadas")
            else tr("Выбрано: ${plan.apps.size}", "Selected: ${plan.apps.size}", "Elegidas: ${plan.apps.size}"))
        }
        Icon(AppIcons.chevron, null, tint = c.muted)
    }
}

/**
 * The Boolean says whether the mode is on. The text joins the enabled parts with " · ": the
 * schedule (days plus from–to times), then the place state, then the app count, which is always
 * added. For example, a plan using both triggers with 3 apps reads like "Mon–Fri 08:00–14:00 · at
 * school · apps: 3".
 */
fun schoolStatus(p: SchoolPlan): Pair<Boolean, String> {
    if (!p.enabled) return false to tr("Выключен", "Off", "Desactivado")
    val parts = buildList {
        if (p.bySchedule) add("${daysText(p.days)} ${formatClock(p.fromMin)}–${formatClock(p.toMin)}")
        if (p.byPlace) add(tr(if (p.hasPlace) "у школы" else "место не выбрано", if (p.hasPlace) "at school" else "place not set", if (p.hasPlace) "en la escuela" else "lugar sin elegir"))
        add(tr("приложений: ${p.apps.size}", "apps: ${p.apps.size}", "apps: ${p.apps.size}"))
    }
    return true to parts.joinToString(" · ")
}

/** Короткое имя дня недели с заглавной буквы. */
internal fun daysTextName(d: DayOfWeek): String =
    d.getDisplayName(TextStyle.SHORT, Lang.locale).replaceFirstChar { it.uppercase() }

private fun daysText(days: Set<DayOfWeek>): String {
    val sorted = days.sorted()
    // A range is used only for three or more days whose values rise by exactly one. Mon, Tue, Wed
    // gives "Mon–Wed"; Mon, Tue gives "Mon, Tue"; Sat, Sun, Mon sorts to Mon, Sat, Sun and is
    // listed, because the order starts at Monday.
    val consecutive = sorted.size > 2 && sorted.zipWithNext().all { (a, b) -> b.value == a.value + 1 }
    return when {
        sorted.isEmpty() -> tr("дни не выбраны", "no days selected", "sin días elegidos")
        consecutive -> "${daysTextName(sorted.first())}–${daysTextName(sorted.last())}"
        else -> sorted.joinToString(", ", transform = ::daysTextName)
    }
}

/** Best available location: a fresh fix on Android 11+, otherwise the newest last-known one
 * from the enabled providers. */
private fun currentLocation(ctx: Context, onResult: (Location?) -> Unit) {
    // With no LocationManager the callback gets null at once.
    val lm = ctx.getSystemService(LocationManager::class.java) ?: return onResult(null)
    // Only providers that report enabled are kept, and a provider whose check throws counts as
    // disabled. GPS comes first, so it is used for a fresh fix whenever it is enabled.
    val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        .filter { runCatching { lm.isProviderEnabled(it) }.getOrDefault(false) }
    // Each provider's last fix is read with failures skipped, and the one with the largest time
    // (the newest) is picked; the result is null if none exists.
    fun bestLast(): Location? = providers
        .mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
        .maxByOrNull { it.time }
    // With no enabled provider there is nothing to ask, so the result is null.
    if (providers.isEmpty()) return onResult(null)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val asked = runCatching {
            // The fix is delivered on the main executor. A null fix falls back to the newest
            // last-known location, so onResult still runs exactly once.
            lm.getCurrentLocation(providers.first(), null, ctx.mainExecutor) { it?.let(onResult) ?: onResult(bestLast()) }
        }
        // If the request itself throws, for example when permission is missing, the fallback
        // answer is delivered at once from this call.
        if (asked.isFailure) onResult(bestLast())
    } else onResult(bestLast())
}
