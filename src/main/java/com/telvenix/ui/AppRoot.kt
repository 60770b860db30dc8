/*
 * Chooses which top-level screen the app shows and switches between them. The current Screen is
 * held in saveable state that each screen's callbacks change. startScreen maps the stored role,
 * PIN hash and permissions flag to the first screen, and RoleScreen and the child-phone setup flow
 * (PIN first, then permissions) feed back into it. AppRoot also reacts to MainActivity's askTime
 * and fromPush flows and to lockTick. It keeps the unlocked palettes in step with premium status,
 * read from Prefs on a child phone or from the family repository on a parent phone.
 */
package com.telvenix.ui

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.telvenix.data.Pin
import com.telvenix.data.Prefs
import com.telvenix.logic.Perms
import com.telvenix.logic.tr
import com.telvenix.remote.DemoFamily
import com.telvenix.remote.DemoParentTasks
import com.telvenix.remote.ServerFamily
import com.telvenix.remote.ServerParentTasks
import com.telvenix.remote.premiumNow

/** Фон всего приложения: градиент палитры, пятна бесплатных тем, затем фон стиля. */
@Composable
fun ScreenBackground(content: @Composable () -> Unit) {
    val c = LocalAppColors.current
    Box(Modifier.fillMaxSize().background(c.background)) {
        // Premium palettes set blobAlpha to 0, so only the free ones draw their blobs.
        if (c.blobAlpha > 0f) Canvas(Modifier.fillMaxSize()) {
            // Blob centres are given as fractions of width and height. If there are more than
            // three blobs, positions repeat through i % 3, so a fourth blob reuses (0.1, 0.12).
            val at = listOf(Offset(0.1f, 0.12f), Offset(0.92f, 0.45f), Offset(0.25f, 0.9f))
            c.blobs.forEachIndexed { i, b ->
                val o = at[i % at.size]
                // The radius is 0.42 of the shorter side. On a 1080×2400 canvas that is about
                // 453.6 px.
                drawCircle(b.copy(alpha = c.blobAlpha), size.minDimension * 0.42f, Offset(size.width * o.x, size.height * o.y))
            }
        }
        // Box draws its children in order, so the style background lies over the blobs and under
        // the screen content.
        StyledBackground(c)
        content()
    }
}

/** Where a phone starts: no role → Role; parent → ParentPhone; a child without PIN or permissions → Setup. */
internal fun startScreen(prefs: Prefs): Screen = when (prefs.role) {
    null -> Screen.Role
    "parent" -> Screen.ParentPhone
    else -> if (prefs.pinHash == null || !prefs.permsEverReady) Screen.Setup else Screen.Child
}

@Composable
fun AppRoot(resumeTick: Int, lockTick: Int) {
    val ctx = LocalContext.current
    val prefs = remember { Prefs(ctx) }
    // startScreen runs only when no saved value exists, so later changes to Prefs move the screen
    // only through the explicit assignments below.
    var screen by rememberSaveable { mutableStateOf(startScreen(prefs)) }
    // The cabinet's ask-time dialog and the child to open on the parent's phone, taken over from
    // MainActivity's flows, which are then reset because nothing else clears them.
    var askTimeOpen by rememberSaveable { mutableStateOf(false) }
    // Held with plain remember, unlike askTimeOpen, so it does not survive the activity being
    // recreated.
    var openChild by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    val askTime by MainActivity.askTime.collectAsState()
    val push by MainActivity.fromPush.collectAsState()
    LaunchedEffect(askTime) {
        if (!askTime) return@LaunchedEffect
        // On a parent phone, or while setup is unfinished, the request is dropped and only the
        // flag reset below takes effect.
        if (prefs.role == "child" && screen != Screen.Setup) { screen = Screen.Child; askTimeOpen = true }
        MainActivity.askTime.value = false
    }
    LaunchedEffect(push) {
        val p = push ?: return@LaunchedEffect
        // On a child phone the push target is ignored, but fromPush is still cleared.
        if (prefs.role == "parent") { screen = Screen.ParentPhone; openChild = p }
        MainActivity.fromPush.value = null
    }
    // Back after more than 3 minutes away: parent mode asks for the PIN again.
    LaunchedEffect(lockTick) {
        // The effect reruns on every new lockTick. A zero value does nothing, and only the Parent
        // and Apps screens fall back to Child.
        if (lockTick > 0 && (screen == Screen.Parent || screen == Screen.Apps)) screen = Screen.Child
    }
    // The paid palettes follow the family's premium on the child's phone.
    LaunchedEffect(resumeTick, screen) {
        // Keyed on screen as well as resume, so familyPremium is read again on every resume and
        // every screen change.
        if (prefs.role == "child") ThemeChoice.setUnlocked(prefs, prefs.familyPremium)
    }
    when (screen) {
        Screen.Role -> RoleScreen { child ->
            prefs.role = if (child) "child" else "parent"
            // Recomputes the screen from the new role: a parent goes to ParentPhone, and a child
            // goes to Setup unless a PIN and permissions are already stored.
            screen = startScreen(prefs)
        }
        Screen.Setup -> SetupScreen(prefs, resumeTick) { screen = Screen.Child }
        // The dialog's open flag is owned here and cleared through the callback. The trailing
        // lambda enters parent mode.
        Screen.Child -> ChildCabinet(prefs, resumeTick, askTimeOpen, { askTimeOpen = false }) { screen = Screen.Parent }
        Screen.Parent -> ParentScreen(prefs, resumeTick,
            onExit = { screen = Screen.Child },
            onApps = { screen = Screen.Apps },
            onRole = { prefs.role = null; screen = Screen.Role })
        Screen.Apps -> AppsScreen(prefs) { screen = Screen.Parent }
        Screen.ParentPhone -> {
            // Mirrors prefs.demoMode in local state so that toggling it rebuilds the repository
            // through remember(demo).
            var demo by remember { mutableStateOf(prefs.demoMode) }
            // The demo repository is attached to the context each time demo mode turns on.
            // Otherwise the server repository comes from ServerFamily.get.
            val repo = remember(demo) { if (demo) DemoFamily.also { it.attach(ctx) } else ServerFamily.get(ctx) }
            // The task source follows the repository: the server repository gets ServerParentTasks
            // wrapped around it, and anything else uses DemoParentTasks.
            val tasks = remember(repo) { if (repo is ServerFamily) ServerParentTasks(repo) else DemoParentTasks }
            val until by repo.premiumUntil.collectAsState()
            val debug by repo.debugPremium.collectAsState()
            // Reruns whenever the premium end or the debug flag changes. The paid palettes unlock
            // when the debug flag is set or premiumNow() is true at that moment.
            LaunchedEffect(until, debug) { ThemeChoice.setUnlocked(prefs, debug || repo.premiumNow()) }
            // onOpened clears openChild, so the child opened from a push is not opened again on
            // recomposition.
            ParentPhone(repo, tasks, resumeTick, openChild, onOpened = { openChild = null },
                onDemo = { prefs.demoMode = it; demo = it },
                onRole = { prefs.role = null; screen = Screen.Role })
        }
    }
}

/** Чей это телефон: ребёнка или родителя. */
@Composable
private fun RoleScreen(onRole: (child: Boolean) -> Unit) {
    Column(Modifier.fillMaxSize().padding(24.dp), Arrangement.spacedBy(16.dp, Alignment.CenterVertically)) {
        Text(tr("Чей это телефон?", "Whose phone is this?", "¿De quién es este teléfono?"),
            style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
        AppButton(onClick = { onRole(true) }, Modifier.fillMaxWidth()) {
            Text(tr("Это телефон ребёнка", "This is my child's phone", "Es el teléfono de mi hijo"))
        }
        AppOutlinedButton(onClick = { onRole(false) }, Modifier.fillMaxWidth()) {
            Text(tr("Это телефон родителя", "This is the parent's phone", "Es el teléfono de los padres"))
        }
    }
}

/** Настройка телефона ребёнка: PIN родителя, затем разрешения (каждое после пояснения). */
@Composable
private fun SetupScreen(prefs: Prefs, resumeTick: Int, onDone: () -> Unit) {
    // Starts from the stored hash and is set to true after saving, so the form switches to the
    // permission step without reading Prefs again.
    var hasPin by remember { mutableStateOf(prefs.pinHash != null) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp), Arrangement.spacedBy(14.dp)) {
        Text(tr("Настройка телефона ребёнка", "Setting up the child's phone", "Configurar el teléfono del hijo"),
            style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
        if (!hasPin) {
            var pin by remember { mutableStateOf("") }
            var again by remember { mutableStateOf("") }
            Muted(tr("Придумайте PIN родителя (от 4 цифр): он открывает режим родителя.",
                "Choose a parent PIN (4 digits or more): it opens parent mode.",
                "Crea un PIN de padres (4 cifras o más): abre el modo padres."))
            PinField(pin, { pin = it }, "PIN")
            PinField(again, { again = it }, tr("Ещё раз", "Again", "Otra vez"))
            // Enabled only when the PIN has at least 4 digits and both entries match. Because
            // PinField caps input at 8 digits, an accepted PIN has 4 to 8 digits.
            AppButton(onClick = { Pin.set(prefs, pin); hasPin = true }, Modifier.fillMaxWidth(),
                enabled = pin.length >= 4 && pin == again, content = continueLabel)
        } else SetupPerms(prefs, resumeTick, onDone)
    }
}

@Composable
private fun SetupPerms(prefs: Prefs, resumeTick: Int, onDone: () -> Unit) {
    val ctx = LocalContext.current
    // Rebuilt on every resumeTick, so returning from a system settings screen shows the updated
    // grant state.
    val perms = remember(resumeTick) { Perms.items(ctx) }
    // Holds the pending explanation dialog together with the permission to open once the user
    // continues.
    var disclose by remember { mutableStateOf<Pair<Disclosure, Perms.Kind>?>(null) }
    Muted(tr("Выдайте разрешения — без них контроль не работает.",
        "Grant the permissions — control doesn't work without them.",
        "Concede los permisos: sin ellos el control no funciona."))
    perms.forEach { p ->
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(p.title, fontWeight = FontWeight.Bold)
                Muted(p.hint)
            }
            if (p.granted) Text("✓", color = LocalAppColors.current.primary)
            else AppTextButton(onClick = {
                // Usage and location are explained before Android's own prompt.
                when (p.kind) {
                    Perms.Kind.USAGE -> disclose = Disclosure.USAGE to p.kind
                    Perms.Kind.LOCATION -> disclose = Disclosure.LOCATION to p.kind
                    else -> openPerm(ctx, p.kind)
                }
            }) { Text(tr("Выдать", "Grant", "Conceder")) }
        }
    }
    // Continue closes the dialog and then opens the system screen. Dismiss only closes the dialog.
    disclose?.let { (d, kind) ->
        DisclosureDialog(d, onContinue = { disclose = null; openPerm(ctx, kind) }, onDismiss = { disclose = null })
    }
    // Enabled once no required permission is missing; optional ones may stay ungranted. Because
    // permsEverReady is stored, startScreen goes to Child from then on, even if a permission is
    // later revoked.
    AppButton(onClick = { prefs.permsEverReady = true; onDone() }, Modifier.fillMaxWidth(),
        enabled = perms.none { it.required && !it.granted }, content = continueLabel)
}

/** Opens the system screen where [kind] is granted. */
internal fun openPerm(ctx: Context, kind: Perms.Kind) = ctx.startActivity(Perms.intent(ctx, kind))

@Composable
internal fun PinField(value: String, onValue: (String) -> Unit, label: String) {
    // Strips non-digits and keeps at most 8 digits. For example, pasting "12a34-5678 9" yields
    // "12345678".
    AppTextField(value, { v -> onValue(v.filter { it.isDigit() }.take(8)) }, Modifier.fillMaxWidth(),
        label = { Text(label) }, singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword))
}
