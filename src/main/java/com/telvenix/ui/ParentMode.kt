package com.telvenix.ui

import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telvenix.data.ControlSettings
import com.telvenix.data.DayHistory
import com.telvenix.data.Pin
import com.telvenix.data.Prefs
import com.telvenix.data.UsageReport
import com.telvenix.logic.DeviceOwner
import com.telvenix.logic.Perms
import com.telvenix.logic.Rules
import com.telvenix.logic.Status
import com.telvenix.logic.Tamper
import com.telvenix.logic.TrustedClock
import com.telvenix.logic.formatUsed
import com.telvenix.logic.liftedText
import com.telvenix.logic.tr
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.telvenix.ui.`ComposableSingletons$ParentScreenKt` as L

/** Режим родителя на телефоне ребёнка (после PIN). */
@Composable
internal fun ParentScreen(prefs: Prefs, refresh: Int, onExit: () -> Unit, onApps: () -> Unit, onRole: () -> Unit) {
    val ctx = LocalContext.current
    var sheet by remember { mutableStateOf<Sheet?>(null) }
    var pause by remember { mutableStateOf(false) }
    var addTime by remember { mutableStateOf(false) }
    // Bumped by every change made here, so everything read from Prefs below is read again.
    var rev by remember { mutableIntStateOf(0) }
    val changed: () -> Unit = { prefs.settingsDirty = true; rev++ }
    // While parent mode is open the parent is active (Tamper stays quiet); leaving it ends that.
    DisposableEffect(Unit) {
        prefs.parentActiveUntil = TrustedClock.now() + 30 * 60_000L
        ParentActiveUntilReset(prefs)
    }
    val perms = remember(refresh, rev) { Perms.items(ctx) }
    val premium = prefs.familyPremium
    val rows = Mode.entries.map { m -> modeStatus(prefs, m).let { (on, st) -> NcModeRow(m, on, st, m.premiumOnly && !premium) } }
    val tv = timeView(prefs)
    val device = prefs.pairedChildName ?: Build.MODEL
    val status = Status.headline(prefs, parent = true)
    val restricted = Rules.restriction(prefs) != null
    val usedText = formatUsed(prefs.usedTodayMs)
    val missing = perms.any { !it.granted && it.required }
    val alarm = if (prefs.tamperLock) Tamper.reasonText(prefs.tamperLockReason) else null
    val onMode: (Mode) -> Unit = { m ->
        when (m) {
            Mode.APPS -> onApps()
            Mode.PAUSE -> pause = true
            else -> sheet = Sheet.OfMode(m)
        }
    }
    val open: (Sheet) -> Unit = { sheet = it }
    val sh = sheet
    if (sh != null) {
        val close = { sheet = null }
        when (sh) {
            Sheet.Stats -> SheetPage(tr("Статистика", "Stats", "Estadísticas"), close) { StatsContent(prefs) }
            Sheet.Settings -> SheetPage(tr("Настройки", "Settings", "Ajustes"), close) { SettingsContent(prefs, onRole) }
            Sheet.Permissions -> SheetPage(tr("Разрешения", "Permissions", "Permisos"), close) { PermissionsContent(prefs, perms, changed) }
            is Sheet.OfMode -> SheetPage(sh.mode.title, close) { ModeContent(prefs, sh.mode, perms, premium, onApps, changed) }
        }
    } else when (LocalAppColors.current.style) {
        ThemeStyle.ANIME -> AnimeParentMode(device, status, restricted, usedText, 1f - tv.frac, tv.big, missing, alarm, rows,
            onExit, { pause = true }, { addTime = true }, { open(Sheet.Permissions) }, { open(Sheet.Permissions) },
            onMode, { open(Sheet.Stats) }, { open(Sheet.Settings) })
        ThemeStyle.NIGHT -> NightCityParentMode(device, status, restricted, usedText, 1f - tv.frac, tv.big, missing, alarm, rows,
            onExit, { pause = true }, { addTime = true }, { open(Sheet.Permissions) }, { open(Sheet.Permissions) },
            onMode, { open(Sheet.Stats) }, { open(Sheet.Settings) })
        else -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(tr("Режим родителя", "Parent mode", "Modo padres"), Modifier.weight(1f),
                    style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
                AppTextButton(onClick = onExit, content = L.exitLabel)
            }
            Card {
                Muted(device)
                Text(status, fontWeight = FontWeight.Bold, color = if (restricted) LocalAppColors.current.error else LocalAppColors.current.text)
                LinearProgressIndicator(progress = { 1f - tv.frac }, Modifier.fillMaxWidth())
                Muted(tr("Использовано $usedText · осталось ${tv.big}", "Used $usedText · ${tv.big} left", "Usado $usedText · quedan ${tv.big}"))
            }
            alarm?.let { a -> Card(Modifier.clickable { open(Sheet.Permissions) }) { Text(a, color = LocalAppColors.current.error, fontWeight = FontWeight.Bold) } }
            if (missing) Card(Modifier.clickable { open(Sheet.Permissions) }) {
                Text(tr("Не все разрешения выданы", "Some permissions are missing", "Faltan permisos"), color = LocalAppColors.current.error)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AppButton(onClick = { pause = true }, Modifier.weight(1f)) { Text(Mode.PAUSE.title) }
                AppOutlinedButton(onClick = { addTime = true }, Modifier.weight(1f)) { Text(tr("Добавить время", "Add time", "Añadir tiempo")) }
            }
            rows.forEach { r ->
                Card(Modifier.clickable { onMode(r.mode) }) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(r.mode.icon, null, tint = r.mode.color)
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text(r.mode.title, fontWeight = FontWeight.Bold)
                            Muted(r.status)
                        }
                        Icon(if (r.locked) AppIcons.lock else AppIcons.chevron, null)
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AppOutlinedButton(onClick = { open(Sheet.Stats) }) { Icon(AppIcons.chart, tr("Статистика", "Stats", "Estadísticas")) }
                AppOutlinedButton(onClick = { open(Sheet.Permissions) }) { Icon(AppIcons.shield, tr("Разрешения", "Permissions", "Permisos")) }
                AppOutlinedButton(onClick = { open(Sheet.Settings) }) { Icon(AppIcons.gear, tr("Настройки", "Settings", "Ajustes")) }
            }
            AppOutlinedButton(onClick = onExit, Modifier.fillMaxWidth(), content = ComposableSingletonsChildCabinet.lockNowButton)
        }
    }
    if (pause) PauseDialog(prefs, { pause = false }) { pause = false; changed() }
    if (addTime) AddTimeDialog(onDismiss = { addTime = false }) { min -> prefs.addBonus(min); addTime = false; changed(); AppToast.show(ctx, addedTimeText(min)) }
}

@Composable
private fun Card(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Column(modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(LocalAppColors.current.surface).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp), content = content)
}

@Composable
private fun SheetPage(title: String, onClose: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    BackHandler(onBack = onClose)
    Column(Modifier.fillMaxSize().background(LocalAppColors.current.sheet).verticalScroll(rememberScrollState()).padding(16.dp),
        Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
            AppTextButton(onClick = onClose, content = L.sheetCloseLabel)
        }
        content()
    }
}

/** Снять ограничения: бессрочно, на час, на 3 часа, на своё время или до времени. */
@Composable
private fun PauseDialog(prefs: Prefs, onDismiss: () -> Unit, onDone: () -> Unit) {
    var mode by remember { mutableStateOf(LiftMode.HOUR) }
    var h by remember { mutableIntStateOf(1) }
    var m by remember { mutableIntStateOf(0) }
    val hh = if (mode == LiftMode.UNTIL) h.coerceAtMost(23) else h
    AppDialog(onDismissRequest = onDismiss, title = { Text(Mode.PAUSE.title) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                if (prefs.parentPauseActive) Muted(liftedText(prefs.pausedUntil))
                LiftMode.entries.forEach { lm ->
                    Row(Modifier.fillMaxWidth().clickable { mode = lm }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(mode == lm, { mode = lm })
                        Text(lm.title)
                    }
                }
                if (mode == LiftMode.CUSTOM || mode == LiftMode.UNTIL) Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Stepper(L.hoursLabel, hh, if (mode == LiftMode.UNTIL) 23 else 72, 1) { h = it }
                    Stepper(L.minutesLabel, m, 55, 5) { m = it }
                }
            }
        },
        confirmButton = { AppTextButton(onClick = { startPause(prefs, mode, hh, m); onDone() }, content = L.okLabel) },
        dismissButton = {
            if (prefs.parentPauseActive) AppTextButton(onClick = { prefs.endParentPause(); onDone() }) {
                Text(tr("Вернуть ограничения", "Restore the limits", "Restablecer los límites"))
            } else AppTextButton(onClick = onDismiss, content = L.cancelLabel)
        })
}

@Composable
private fun Stepper(label: @Composable () -> Unit, value: Int, max: Int, step: Int, onChange: (Int) -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        label()
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppTextButton(onClick = { onChange((value - step).coerceAtLeast(0)) }, content = L.minusLabel)
            Text("$value", fontWeight = FontWeight.Bold)
            AppTextButton(onClick = { onChange((value + step).coerceAtMost(max)) }, content = L.plusLabel)
        }
    }
}

/** The parent's pause: its end goes to pausedUntil and parentPauseUntil, as the block screen's PIN pause does. */
internal fun startPause(prefs: Prefs, mode: LiftMode, h: Int, m: Int) {
    val now = TrustedClock.now()
    val until = when (mode) {
        LiftMode.FOREVER -> Long.MAX_VALUE
        LiftMode.HOUR -> now + 3_600_000L
        LiftMode.THREE_HOURS -> now + 3 * 3_600_000L
        LiftMode.CUSTOM -> now + (h * 60 + m) * 60_000L
        LiftMode.UNTIL -> {
            val local = TrustedClock.localNow()
            var t = local.toLocalDate().atTime(h, m)
            if (!t.isAfter(local)) t = t.plusDays(1)
            t.atZone(TrustedClock.zone()).toInstant().toEpochMilli()
        }
    }
    prefs.pausedUntil = until
    prefs.parentPauseUntil = until
    prefs.settingsDirty = true
}

@Composable
private fun StatsContent(prefs: Prefs) {
    val ctx = LocalContext.current
    val today by produceState<List<UsageReport.Row>?>(null) {
        value = withContext(Dispatchers.IO) { runCatching { UsageReport.today(ctx) }.getOrDefault(emptyList()) }
    }
    val days by produceState<List<com.telvenix.data.DayUsage>?>(null) {
        value = withContext(Dispatchers.IO) { runCatching { DayHistory.days(ctx, prefs.school) }.getOrDefault(emptyList()) }
    }
    Section(tr("Сегодня", "Today", "Hoy")) {
        if (today?.isEmpty() == true) Muted(tr("Пока ничего", "Nothing yet", "Nada por ahora"))
        today?.forEach { r -> Line(r.label, formatUsed(r.ms)) }
    }
    Section(tr("По дням", "By day", "Por días")) {
        days?.forEach { d -> Line(d.date, formatUsed(d.totalMs)) }
    }
}

@Composable
private fun Line(title: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(title, Modifier.weight(1f))
        Text(value, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun SettingsContent(prefs: Prefs, onRole: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val code = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val pairedName = remember { mutableStateOf(prefs.pairedChildName ?: "") }
    val askCode = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    var disconnect by remember { mutableStateOf(false) }
    var changePin by remember { mutableStateOf(false) }
    var theme by remember { mutableStateOf(false) }
    var phone by remember { mutableStateOf(prefs.parentPhone ?: "") }
    Section(tr("Телефон родителя", "Parent's phone", "Teléfono de los padres")) {
        if (prefs.deviceToken != null) {
            Muted(tr("Подключён: ", "Connected: ", "Conectado: ") + (prefs.pairedChildName ?: pairedName.value))
            AppOutlinedButton(onClick = { disconnect = true }, Modifier.fillMaxWidth(), content = L.disconnectFromParentLabel)
        } else if (askCode.value) {
            AppTextField(code.value, { v -> code.value = v.filter { it.isDigit() }.take(6); error.value = "" }, Modifier.fillMaxWidth(),
                label = L.pairCodeFieldLabel, placeholder = L.pairCodePlaceholder, singleLine = true, isError = error.value.isNotEmpty(),
                supportingText = if (error.value.isEmpty()) null else { { Text(error.value) } })
            AppButton(onClick = { busy.value = true; scope.launch { pairFromSettings(ctx, code, busy, pairedName, askCode, error) } },
                Modifier.fillMaxWidth(), enabled = code.value.length == 6 && !busy.value, content = L.connectToParentLabel)
        } else AppButton(onClick = { askCode.value = true }, Modifier.fillMaxWidth(), content = L.connectToParentLabel)
        AppTextField(phone, { phone = it; prefs.parentPhone = it.ifBlank { null } }, Modifier.fillMaxWidth(),
            label = L.parentPhoneFieldLabel, singleLine = true)
    }
    Section {
        AppOutlinedButton(onClick = { changePin = true }, Modifier.fillMaxWidth(), content = L.changePinLabel)
        AppOutlinedButton(onClick = { theme = true }, Modifier.fillMaxWidth(), content = ComposableSingletonsChildCabinet.appearanceButton)
        AppTextButton(onClick = onRole, Modifier.fillMaxWidth(), content = L.changeRoleLabel)
    }
    UpdateSection()
    if (disconnect) AppDialog(onDismissRequest = { disconnect = false }, title = L.disconnectTitle,
        text = if (LocalAppColors.current.style == ThemeStyle.INDUSTRIAL) parentModeNote else L.disconnectText,
        confirmButton = { AppTextButton(onClick = {
            disconnect = false
            // The token is kept aside until the panel has heard of the disconnect.
            prefs.disconnectToken = prefs.deviceToken
            prefs.deviceToken = null
            prefs.pairedChildName = null
            pairedName.value = ""
            scope.launch(Dispatchers.IO) { flushChildDisconnect(ctx) }
        }, content = L.disconnectLabel) },
        dismissButton = { AppTextButton(onClick = { disconnect = false }, content = L.disconnectCancelLabel) })
    if (changePin) {
        var pin by remember { mutableStateOf("") }
        AppDialog(onDismissRequest = { changePin = false }, title = { Text("PIN") },
            text = { PinField(pin, { pin = it }, tr("Новый PIN", "New PIN", "PIN nuevo")) },
            confirmButton = { AppTextButton(onClick = { Pin.set(prefs, pin); changePin = false }, enabled = pin.length >= 4, content = L.okLabel) },
            dismissButton = { AppTextButton(onClick = { changePin = false }, content = L.cancelLabel) })
    }
    if (theme) ThemePickerDialog(prefs) { theme = false }
}

@Composable
private fun PermissionsContent(prefs: Prefs, perms: List<Perms.Item>, changed: () -> Unit) {
    val ctx = LocalContext.current
    var revoke by remember { mutableStateOf<Perms.Kind?>(null) }
    var release by remember { mutableStateOf(false) }
    perms.forEach { p ->
        Card {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(p.title, fontWeight = FontWeight.Bold)
                    Muted(if (p.granted) p.hint else tr("Не выдано. ", "Not granted. ", "No concedido. ") + p.hint)
                }
                if (!p.granted) AppTextButton(onClick = { openPerm(ctx, p.kind) }, content = L.grantLabel)
                else if (p.kind == Perms.Kind.ADMIN) AppTextButton(onClick = { revoke = p.kind }, content = L.revokeLabel)
            }
        }
    }
    if (DeviceOwner.isOwner(ctx)) AppOutlinedButton(onClick = { release = true }, Modifier.fillMaxWidth(), content = L.releaseProtectionLabel)
    if (prefs.tamperLock || prefs.tamperLog.isNotEmpty()) Section(tr("Журнал защиты", "Protection log", "Registro de protección")) {
        if (prefs.tamperLock) Text(Tamper.reasonText(prefs.tamperLockReason), color = LocalAppColors.current.error)
        prefs.tamperLog.asReversed().take(10).forEach { Muted(it) }
        AppButton(onClick = { clearTamper(prefs); changed() }) {
            Text(if (prefs.tamperLock) tr("Разблокировать и очистить", "Unlock and clear", "Desbloquear y borrar") else tr("Очистить журнал", "Clear log", "Borrar registro"))
        }
    }
    revoke?.let { kind ->
        AppDialog(onDismissRequest = { revoke = null },
            text = if (LocalAppColors.current.style == ThemeStyle.INDUSTRIAL) L.revokeWarningNote else L.revokeWarningText,
            confirmButton = { AppTextButton(onClick = { revoke = null; openPerm(ctx, kind) }, content = L.openSettingsLabel) },
            dismissButton = { AppTextButton(onClick = { revoke = null }, content = L.keepLabel) })
    }
    if (release) ReleaseDialog { release = false }
}

/** Снять максимальную защиту (device owner) — вернуть её можно только с компьютера. */
@Composable
private fun ReleaseDialog(onClose: () -> Unit) {
    val ctx = LocalContext.current
    AppDialog(onDismissRequest = onClose, title = L.releaseProtectionTitle, text = L.releaseProtectionText,
        confirmButton = { AppTextButton(onClick = { DeviceOwner.release(ctx); onClose() }, content = L.releaseLabel) },
        dismissButton = { AppTextButton(onClick = onClose, content = L.cancelLabel) })
}

/** The parent unlocks a phone closed by tamper protection and clears the log. */
private fun clearTamper(prefs: Prefs) {
    prefs.tamperLock = false
    prefs.tamperLockReason = null
    prefs.tamperLog = emptyList()
}

@Composable
private fun ModeContent(prefs: Prefs, mode: Mode, perms: List<Perms.Item>, premium: Boolean, onApps: () -> Unit, changed: () -> Unit) {
    val ctx = LocalContext.current
    val industrial = LocalAppColors.current.style == ThemeStyle.INDUSTRIAL
    val vpn = perms.firstOrNull { it.kind == Perms.Kind.VPN }
    var release by remember { mutableStateOf(false) }
    when (mode) {
        Mode.DAILY -> DailySheet(prefs, mode.color, changed)
        Mode.SCHEDULE -> WeekPlanSheet(prefs, WeekField.SCHEDULE, mode.color, prefs.usedTodayMs, prefs.bonusTodayMin, changed, !premium)
        Mode.LIMIT -> WeekPlanSheet(prefs, WeekField.LIMIT, mode.color, prefs.usedTodayMs, prefs.bonusTodayMin, changed, !premium)
        Mode.SCHOOL -> SchoolSheet(prefs, local = true, onApps = onApps, onChange = changed, placeAllowed = premium)
        Mode.INTERNET -> if (industrial) IndustrialInternet(prefs.internetOff, prefs.cutInternetWhenRestricted, vpn?.granted,
            { prefs.internetOff = it; changed() }, { prefs.cutInternetWhenRestricted = it; changed() },
            { AppsTabRequest.next = 1; onApps() })
        else {
            SwitchRow(tr("Выключить интернет", "Turn off the internet", "Desactivar internet"), prefs.internetOff) { prefs.internetOff = it; changed() }
            SwitchRow(tr("Без интернета, когда время вышло", "No internet when time is up", "Sin internet cuando se acaba el tiempo"),
                prefs.cutInternetWhenRestricted) { prefs.cutInternetWhenRestricted = it; changed() }
            if (vpn?.granted == false) AppOutlinedButton(onClick = { openPerm(ctx, Perms.Kind.VPN) }, Modifier.fillMaxWidth(), content = L.grantLabel)
        }
        Mode.PROTECT -> if (industrial) IndustrialProtect(prefs.lockOnTamper, { prefs.lockOnTamper = it; changed() }, perms, true,
            DeviceOwner.isOwner(ctx), prefs.tamperLock, prefs.tamperLog, "com.android.settings" !in prefs.blockedApps,
            { release = true }, { clearTamper(prefs); changed() })
        else {
            SwitchRow(tr("Закрывать телефон, если выключили защиту", "Lock the phone if protection is turned off", "Bloquear el teléfono si se desactiva la protección"),
                prefs.lockOnTamper) { prefs.lockOnTamper = it; changed() }
            PermissionsContent(prefs, perms, changed)
        }
        Mode.APPS, Mode.PAUSE -> {}
    }
    if (release) ReleaseDialog { release = false }
}
