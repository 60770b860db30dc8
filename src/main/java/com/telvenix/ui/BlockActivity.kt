/*
 * Shows a full-screen lock while the phone's rules block something, and closes it once they allow
 * use again. BlockActivity turns a Verdict into a "reason" string and an optional package through
 * intent(), and each onCreate or onNewIntent renders BlockScreen with them. BlockScreen ticks once
 * a second, re-checks Rules for that reason, and calls onDone to finish the activity when the
 * block no longer applies; while an ask request is pending it also refreshes ChildTasks. Depending
 * on the current ThemeStyle it passes the texts it builds to a style-specific screen or draws the
 * generic layout itself. Every variant opens the same dialogs: asking a parent to open the app,
 * and a parent PIN that either lifts a tamper lock or pauses limits for 15 minutes through
 * clearBlockReason.
 */
package com.telvenix.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.ui.graphics.Color
import com.telvenix.logic.Verdict
import com.telvenix.logic.tr
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import com.telvenix.R
import com.telvenix.data.InstalledApps
import com.telvenix.data.Prefs
import com.telvenix.logic.Rules
import com.telvenix.logic.Tamper
import com.telvenix.logic.TrustedClock
import com.telvenix.logic.WifiPanel
import com.telvenix.logic.formatClock
import com.telvenix.logic.formatDuration
import com.telvenix.logic.formatUsed
import com.telvenix.remote.ChildTasks
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.telvenix.logic.Status
import com.telvenix.remote.TasksState
import com.telvenix.service.Notifier
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll

/**
 * Экран блокировки поверх запрещённого приложения; закрывается, когда можно.
 * The block screen over a blocked app; "reason" and "pkg" extras, closes itself when allowed.
 */
class BlockActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // «Назад» ведёт на рабочий стол, а не в запрещённое приложение / back goes home.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = goHome()
        })
        // The first render uses the launching intent; later block requests for the running lock
        // arrive through onNewIntent instead.
        show(intent)
    }

    /**
     * Called when the lock is already running and receives a new block request. setIntent stores
     * the new intent so later reads of intent see the newest extras. show then rebuilds the
     * content with the new reason and package, which also restarts the effects in BlockScreen that
     * are keyed on them.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        show(intent)
    }

    private fun show(i: Intent) {
        // A missing reason falls back to "limit", which look() and the rest of BlockScreen treat
        // as the daily-limit screen. A missing pkg stays null, which hides the ask-to-open button
        // and means the app-reason check in the ticking loop never closes the lock.
        val reason = i.getStringExtra("reason") ?: "limit"
        val pkg = i.getStringExtra("pkg")
        // onHome and onDone are passed as function references, so the composable can leave the
        // screen without holding the activity: onHome goes to the launcher first, while onDone
        // only finishes.
        setContent { AppTheme { BlockScreen(reason, pkg, onHome = ::goHome, onDone = ::finish) } }
    }

    /**
     * runCatching catches any exception from startActivity, for example when no home activity
     * resolves, so finish still runs and the lock still closes after a back press or the home
     * button.
     */
    private fun goHome() {
        runCatching { startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        finish()
    }

    companion object {
        /**
         * Builds the launch intent from a verdict. School, AppBlocked, OutsideSchedule and
         * Tampered map to their own reason strings, and every other verdict becomes "limit". For
         * example, Verdict.AppBlocked with pkg "x" gives reason "app" and pkg "x", while
         * Verdict.School gives reason "school" and a null pkg extra, because the as? cast yields
         * null for any verdict that is not AppBlocked. NEW_TASK lets callers start it from a
         * non-activity context.
         */
        fun intent(ctx: Context, verdict: Verdict): Intent = Intent(ctx, BlockActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("reason", when (verdict) {
                Verdict.School -> "school"
                is Verdict.AppBlocked -> "app"
                Verdict.OutsideSchedule -> "schedule"
                Verdict.Tampered -> "tamper"
                else -> "limit"
            })
            .putExtra("pkg", (verdict as? Verdict.AppBlocked)?.pkg)
    }
}

// Picks the background, accent colour, icon and title shown for each block reason.
private fun look(reason: String, appLabel: String?): BlockLook {
    // Unknown reasons fall through to the limit look, which matches the "limit" fallback in
    // show(). The "app" title names the blocked app when its label was resolved and otherwise uses
    // a generic sentence. The first two colours become the top and bottom of the generic screen's
    // vertical gradient.
    return when (reason) {
        "school" -> BlockLook(
            Color(0xFF2F7DD1), Color(0xFF5CC6E8),
            AppIcons.school, tr("Сейчас школа", "School time", "Hora de escuela"), null
        )
        "app" -> BlockLook(
            Color(0xFFFF6F7D), Color(0xFFFFAE8A),
            AppIcons.appsOff,
            if (appLabel != null) tr("$appLabel сейчас недоступен", "$appLabel isn't available now", "$appLabel no está disponible ahora")
            else tr("Это приложение сейчас недоступно", "This app isn't available now", "Esta app no está disponible ahora"),
            null
        )
        "schedule" -> BlockLook(
            Color(0xFF3F47C9), Color(0xFF8A74FF),
            AppIcons.moon,
            tr("Время отдыха от телефона", "Phone break time", "Descanso del teléfono"), null
        )
        "tamper" -> BlockLook(
            Color(0xFF4C5FD0), Color(0xFF7FB0F0),
            AppIcons.hand,
            tr("Нужна помощь мамы или папы", "Your parent's help is needed", "Hace falta ayuda de tu padre o madre"),
            null
        )
        else -> BlockLook(
            Color(0xFFFF8A3C), Color(0xFFFFC95C),
            AppIcons.hourglass,
            tr("На сегодня всё!", "That's all for today!", "¡Eso es todo por hoy!"), null
        )
    }
}

/**
 * Shared by the generic screen and BoardBlock, so the Wi-Fi shortcut reads the same in both.
 */
internal fun wifiText() = tr("Проблемы с сетью? Открыть Wi-Fi", "Network issues? Open Wi-Fi", "¿Problemas de red? Abrir Wi-Fi")

// Title above the apps that are still allowed
private fun allowedTitle(reason: String): String = when (reason) {
    "school" -> tr("📚 Их можно", "📚 You can use these", "📚 Se pueden usar estas")
    else     -> tr("✅ Их можно", "✅ You can use these", "✅ Se pueden usar estas")
}

/**
 * Lock screen shown while something is blocked; [reason] picks its texts and look.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun BlockScreen(
    reason: String,
    pkg: String?,
    onHome: () -> Unit,
    onDone: () -> Unit
) {
    val ctx = LocalContext.current
    // Built once per composition and used by the ticking loop, the texts and clearBlockReason.
    // Values read from it during composition are refreshed only when something triggers
    // recomposition, such as the per-second tick.
    val prefs = remember { Prefs(ctx) }
    // Incremented once per second by the loop below. Reading it is what makes wait, nextAt and the
    // Industrial rest fraction recompute.
    var tick by remember { mutableIntStateOf(0) }
    // The MutableState object itself is kept, not only the delegate, because clearBlockReason
    // receives it and closes the PIN dialog by writing false into it.
    val askPinState = remember { mutableStateOf(false) }
    var askPin by askPinState
    var askApp by remember { mutableStateOf(false) }
    // Holds the result text of an ask-to-open request. A non-null value shows the OK dialog, and
    // dismissing that dialog sets it back to null.
    var appMessage by remember { mutableStateOf<String?>(null) }
    // Keyed on pkg, so the label lookup reruns only when a new intent changes the package. It
    // stays null for non-app reasons, and the ask dialog then falls back to the raw package name.
    val appLabel = remember(pkg) { pkg?.let { InstalledApps.label(ctx, it) } }
    // Apps the child may still open: the always-allowed ones, plus the school
    // apps during school time.
    val allowed = remember(reason) {
        // Keyed on reason only. Switching between school and any other reason rebuilds the list,
        // but edits to the allowed sets in Prefs are not re-read while the same reason stays on
        // screen.
        val ids = if (reason == "school") prefs.school.apps + prefs.alwaysAllowed
                  else prefs.alwaysAllowed
        InstalledApps.entries(ctx, ids)
    }
    // Recomputed on every recomposition. The Industrial and Board screens reuse its title, and the
    // generic screen uses its colours, icon and title.
    val l = look(reason, appLabel)

    // The lock draws behind the system bars; pick dark or light bar icons from
    // how light this style's background is.
    val style = LocalAppColors.current
    // true asks for dark bar icons, which suit a light background. Board and Industrial always get
    // them, World only on the app screen, and every other combination keeps light icons.
    val lightChrome = when {
        style.style == ThemeStyle.BOARD || style.style == ThemeStyle.INDUSTRIAL -> true
        style.style == ThemeStyle.WORLD && reason == "app" -> true
        else -> false
    }
    val view = LocalView.current
    // SideEffect reapplies the bar appearance after every successful composition, so a change of
    // style or reason is reflected without extra state. If the view's context is not a
    // ComponentActivity, the cast yields null and nothing changes.
    SideEffect {
        (view.context as? ComponentActivity)?.window?.let { win ->
            WindowCompat.getInsetsController(win, view).apply {
                isAppearanceLightStatusBars = lightChrome
                isAppearanceLightNavigationBars = lightChrome
            }
        }
    }

    // Every second: once access is allowed again, close the lock.
    LaunchedEffect(reason, pkg) {
        // Runs until the effect is cancelled. That happens when the screen leaves composition, or
        // when reason or pkg change, and then a fresh loop starts with the new values. Each pass
        // waits first, so the first check comes one second after the lock appears.
        while (true) {
            delay(1000)
            // Incrementing tick recomposes the texts that read it and also drives the refresh
            // counter. tick % 5 == 0 holds on ticks 5, 10, 15 and so on. The refresh also needs a
            // device token and at least one pending request in the task state, and a null state
            // counts as none. runCatching keeps a failed refresh from ending the loop.
            tick++
            // While a request is pending, refresh the tasks every 5 s so the
            // parent's answer is picked up.
            if (tick % 5 == 0 && prefs.deviceToken != null &&
                ChildTasks.state.value?.redemptions?.any { it.isRequest && it.status == "pending" } == true
            ) runCatching { ChildTasks.refresh(ctx) }
            // For a blocked app, the lock closes only once Rules.evaluate returns Allow for that
            // package. The app is then launched as a new task before onDone finishes the lock, and
            // if it has no launch intent the lock still closes. With a null pkg this branch never
            // closes the lock.
            if (reason == "app") {
                if (pkg != null && Rules.evaluate(prefs, pkg) == Verdict.Allow) {
                    ctx.packageManager.getLaunchIntentForPackage(pkg)?.let {
                        runCatching { ctx.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                    }
                    onDone()
                }
            } else if (reason == "school") {
                // School locks close when Rules.inSchool turns false or Rules.pauseWorks turns
                // true. Every other reason, including schedule, limit and tamper, closes as soon
                // as Rules.timeRestricted returns false.
                if (!Rules.inSchool(prefs) || Rules.pauseWorks(prefs)) onDone()
            } else if (!Rules.timeRestricted(prefs)) onDone()
        }
    }

    // Reading tick makes these texts refresh every second.
    val wait = tick.let { formatDuration(Rules.untilNextSessionMs(prefs)) }
    // If the next session starts today, show the exact clock time.
    val nextAt = tick.let { Rules.nextSessionStart(prefs) }.let {
        // When the next session starts on TrustedClock's today, the clock time is built from
        // minutes since midnight. A start at 18:30 gives formatClock(18 * 60 + 30), which is
        // formatClock(1110). A start on another day falls back to Rules.nextSessionText.
        if (it.toLocalDate() == TrustedClock.today()) {
            val clock = formatClock(it.hour * 60 + it.minute)
            tr("до $clock", "until $clock", "hasta las $clock")
        }
        else Rules.nextSessionText(prefs)
    }
    val white = Color(0xFFFFFFFF)

    // Paired with a parent's device.
    val paired = prefs.deviceToken != null
    // Load the child's tasks and requests.
    LaunchedEffect(Unit) { ChildTasks.load(ctx) }
    // collectAsState subscribes this composition to ChildTasks.state. A refreshed request list
    // therefore recomputes askedApp and updates the ask buttons without waiting for a tick.
    val tasksState = ChildTasks.state.collectAsState().value
    val scope = rememberCoroutineScope()
    // True only when the task state holds a pending app request for exactly this package. A null
    // state or null redemptions gives false. The flag switches the ask buttons to their waiting
    // text and disables them.
    val askedApp = tasksState?.redemptions?.any { it.isAppRequest && it.pkg == pkg && it.status == "pending" } == true

    // ── by style ──────────────────────────────────────────────
    val theme = LocalAppColors.current
    // Colour of the rounded panel that the generic screen draws behind its content; null means no
    // panel. World picks a tint per reason at 85% opacity. Its else colour is the one the app
    // reason gets, since the World tamper page is drawn by its own screen.
    val ringBg: Color? = when (theme.style) {
        ThemeStyle.WORLD -> when (reason) {
            "school" -> Color(0xFF1F3F6B)
            "schedule" -> Color(0xFF1B2552)
            "limit" -> Color(0xFF6B3A1E)
            else -> Color(0xFF1F3A2A)
        }.copy(alpha = .85f)
        ThemeStyle.NEON -> Color(0xFF191E28)
        ThemeStyle.BOARD -> Color(0xFF285FB0)
        ThemeStyle.NIGHT -> Nc.panel
        ThemeStyle.ANIME -> An.slate
        // Plain and Industrial draw no panel behind the content.
        ThemeStyle.PLAIN, ThemeStyle.INDUSTRIAL -> null
    }
    // A blank stored number counts as no number, so the dialer opens empty and the buttons say
    // only "Call". The dial lambda below ends in Unit, so its type is () -> Unit and it can be
    // passed as onCall instead of returning runCatching's Result.
    val parentPhone = prefs.parentPhone?.takeIf { it.isNotBlank() }

    // "Call the parent": opens the dialer, with the parent's number filled in
    // when it is set.
    val dial = {
        val intent = if (parentPhone != null)
            Intent(Intent.ACTION_DIAL, Uri.parse("tel:$parentPhone"))
        else Intent(Intent.ACTION_DIAL)
        runCatching { ctx.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        Unit
    }

    when {
    // The World tamper page has its own layout.
    theme.style == ThemeStyle.WORLD && reason == "tamper" -> WorldTamperBlock(
        reasonText = Tamper.reasonText(prefs.tamperLockReason),
        allowed = allowed,
        onCall = dial,
        onPin = { askPin = true }
    )
    // Anime has its own block screen.
    theme.style == ThemeStyle.ANIME -> AnimeBlock(
        reason = reason,
        kidAvatar = prefs.childAvatar, kidGender = prefs.childGender,
        kidSlot = prefs.childSlot, kidPhoto = prefs.childPhoto, kidCharacter = prefs.childCharacter,
        nextAt = nextAt, wait = wait,
        usedText = tr("Сегодня в телефоне ${formatUsed(prefs.usedTodayMs)} — всё по плану",
            "${formatUsed(prefs.usedTodayMs)} on the phone today — right on plan",
            "Hoy ${formatUsed(prefs.usedTodayMs)} con el teléfono: según el plan"),
        schoolUntilText = schoolUntil(prefs),
        tamperReason = Tamper.reasonText(prefs.tamperLockReason),
        tamperHelp = Tamper.helpText(prefs.tamperLockReason),
        paired = paired, canAskApp = paired && pkg != null, askedApp = askedApp,
        callText = if (parentPhone != null) tr("Позвонить маме или папе", "Call your parent", "Llamar a tu padre o madre") else tr("Позвонить", "Call", "Llamar"),
        allowed = allowed, allowedTitle = allowedTitle(reason),
        onHome = onHome,
        onAskApp = { askApp = true },
        onCall = dial,
        onCabinet = { ctx.startActivity(Intent(ctx, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); onDone() },
        onPin = { askPin = true },
        onWifi = if (WifiPanel.available) ({ WifiPanel.open(ctx) }) else null
    )
    // NightCity has its own block screen.
    theme.style == ThemeStyle.NIGHT -> NightCityBlock(
        reason = reason,
        avatar = prefs.childAvatar, gender = prefs.childGender,
        slot = prefs.childSlot, character = prefs.childCharacter,
        nextAt = nextAt, wait = wait,
        usedLine = tr("Сегодня в телефоне ${formatUsed(prefs.usedTodayMs)} — всё по плану",
            "${formatUsed(prefs.usedTodayMs)} on the phone today — right on plan",
            "Hoy ${formatUsed(prefs.usedTodayMs)} con el teléfono: según el plan"),
        schoolName = schoolUntil(prefs),
        tamperReason = Tamper.reasonText(prefs.tamperLockReason),
        tamperFix = Tamper.helpText(prefs.tamperLockReason),
        paired = paired, canAsk = paired && pkg != null, askedApp = askedApp,
        callLabel = if (parentPhone != null) tr("Позвонить маме или папе", "Call your parent", "Llamar a tu padre o madre") else tr("Позвонить", "Call", "Llamar"),
        allowed = allowed, allowedTitle = allowedTitle(reason),
        onHome = onHome,
        onAsk = { askApp = true },
        onCall = dial,
        onOpen = { ctx.startActivity(Intent(ctx, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); onDone() },
        onPin = { askPin = true },
        onWifi = if (WifiPanel.available) ({ WifiPanel.open(ctx) }) else null
    )
    // Industrial has its own block screen; its texts are chosen here.
    theme.style == ThemeStyle.INDUSTRIAL -> {
        // Industrial shortens the schedule and tamper titles; school, app and limit keep the title
        // from look().
        val indTitle = when (reason) {
            "schedule" -> tr("Время отдыха", "Rest time", "Hora de descansar")
            "tamper"   -> tr("Нужна помощь", "Help needed", "Hace falta ayuda")
            else       -> l.title
        }
        // On a school lock the big time line says when school ends, through schoolUntil, instead
        // of showing the next session time.
        val indNextAt = if (reason == "school") schoolUntil(prefs) else nextAt
        // Only the schedule screen gets a rest fraction, passed on exactly as indRestFrac returns
        // it. tick.let makes it re-read every second, and every other reason passes null.
        val indRest = if (reason == "schedule") tick.let { indRestFrac(prefs) } else null
        // Supporting sentence per reason. The else branch is what the app reason gets: an
        // invitation to ask when paired, and the family-rule line otherwise.
        val indWhy = when (reason) {
            "school"   -> tr("Сейчас работают только приложения для школы",
                             "Only school apps work right now", "Ahora solo funcionan las apps para la escuela")
            "tamper"   -> Tamper.reasonText(prefs.tamperLockReason)
            "schedule" -> tr("Сейчас время отдыха. Телефоном снова можно пользоваться $nextAt.",
                             "It's rest time now. You can use the phone again $nextAt.",
                             "Ahora toca descansar. Podrás usar el teléfono de nuevo $nextAt.")
            "limit"    -> tr("Сегодня в телефоне ${formatUsed(prefs.usedTodayMs)} — всё по плану",
                             "${formatUsed(prefs.usedTodayMs)} on the phone today — right on plan",
                             "Hoy ${formatUsed(prefs.usedTodayMs)} con el teléfono: según el plan")
            else       -> if (paired)
                                 tr("Нужно для учёбы или очень хочется? Попроси — мама или папа увидят у себя.",
                                    "Need it for school or really want it? Ask — your parent will see it.",
                                    "¿Lo necesitas para clase o te apetece mucho? Pide: tu padre o tu madre lo verá.")
                         else tr("Так договорились в семье", "That's the family rule", "Es la regla de la familia")
        }
        // Second line: help text on tamper, an activity suggestion on schedule and limit, and none
        // on school and app.
        val indWarm: String? = when (reason) {
            "tamper"   -> Tamper.helpText(prefs.tamperLockReason)
            "schedule" -> tr("Самое время погулять, почитать или порисовать",
                             "Great time for a walk, a book or some drawing",
                             "Buen momento para pasear, leer o dibujar")
            "limit"    -> tr("Самое время погулять, почитать или порисовать",
                             "Great time for a walk, a book or some drawing",
                             "Buen momento para pasear, leer o dibujar")
            else       -> null
        }
        // showPinOnceMore gets the same paired-and-package condition that the other styles receive
        // as their can-ask flag.
        IndustrialBlock(
            reason = reason,
            title = indTitle,
            nextAt = indNextAt,
            wait = wait,
            restFraction = indRest,
            why = indWhy,
            warmText = indWarm,
            paired = paired,
            showPinOnceMore = paired && pkg != null,
            askedApp = askedApp,
            callLabel = if (parentPhone != null) tr("Позвонить маме или папе", "Call your parent", "Llamar a tu padre o madre") else tr("Позвонить", "Call", "Llamar"),
            allowed = allowed,
            onHome = onHome,
            onAsk = { askApp = true },
            onCall = dial,
            onOpen = {
                ctx.startActivity(Intent(ctx, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); onDone()
            },
            onPin = { askPin = true }
        )
    }
    // Board has its own block screen, except for the tamper page.
    theme.style == ThemeStyle.BOARD && reason != "tamper" -> {
        // Board reuses the title from look() unchanged.
        val boardTitle = l.title
        // The schedule line counts down with wait, which refreshes each tick; limit and any other
        // reason not matched here show today's usage.
        val boardWhy = when (reason) {
            "school"   -> tr("Сейчас работают только приложения для школы",
                             "Only school apps work right now", "Ahora solo funcionan las apps para la escuela")
            "schedule" -> tr("через $wait снова можно", "back in $wait", "de nuevo en $wait")
            "app"      -> tr("Так договорились в семье", "That's the family rule", "Es la regla de la familia")
            else       -> tr("Сегодня в телефоне ${formatUsed(prefs.usedTodayMs)} — всё по плану",
                             "${formatUsed(prefs.usedTodayMs)} on the phone today — right on plan",
                             "Hoy ${formatUsed(prefs.usedTodayMs)} con el teléfono: según el plan")
        }
        // Hint under the main text: none during school, an ask invitation on the app screen only
        // when paired, and an activity suggestion for everything else.
        val boardWarm: String? = when (reason) {
            "school"   -> null
            "schedule" -> tr("Самое время погулять, почитать или порисовать",
                             "Great time for a walk, a book or some drawing",
                             "Buen momento para pasear, leer o dibujar")
            "app"      -> if (paired) tr("Нужно для учёбы или очень хочется? Попроси — мама или папа увидят у себя.",
                                          "Need it for school or really want it? Ask — your parent will see it.",
                                          "¿Lo necesitas para clase o te apetece mucho? Pide: tu padre o tu madre lo verá.")
                          else null
            else       -> tr("Отличное время, чтобы погулять, почитать или позвать кого-то поиграть",
                             "A great time for a walk, a book or playing with someone",
                             "Buen momento para pasear, leer o jugar con alguien")
        }
        // BoardBlock is reached only when the reason is not tamper, because the Board tamper page
        // falls to the generic layout below. Its PIN line therefore always offers the pause.
        BoardBlock(
            reason = reason,
            title = boardTitle,
            nextAt = nextAt,
            sub = boardWhy,
            hint = boardWarm,
            paired = paired,
            canAskApp = paired && pkg != null,
            askedApp = askedApp,
            callText = if (parentPhone != null) tr("Позвонить маме или папе", "Call your parent", "Llamar a tu padre o madre") else tr("Позвонить", "Call", "Llamar"),
            allowed = allowed,
            onHome = onHome,
            onAskApp = { askApp = true },
            onCall = dial,
            onCabinet = {
                ctx.startActivity(Intent(ctx, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); onDone()
            },
            onPin = { askPin = true }
        )
    }
    else -> {
    // Generic layout, reached by Plain, Neon, World except its tamper page, and Board on the
    // tamper page. The branches above are tried in order, so World with tamper is caught before
    // any other World case.
    Box(
        modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(l.topColor, l.bottomColor))),
        contentAlignment = Alignment.Center
    ) {
        // World block screens use the per-time-of-day illustrated backgrounds;
        // the rest keep the style's own procedural ambience.
        if (theme.style == ThemeStyle.WORLD) {
            // Illustrated World background per reason; the app reason uses the day picture.
            val cover = when (reason) {
                "school" -> R.drawable.lw_bg_school
                "schedule" -> R.drawable.lw_bg_night
                "limit" -> R.drawable.lw_bg_evening
                else -> R.drawable.lw_bg_day
            }
            Art(cover, Modifier.fillMaxSize(), ContentScale.Crop)
        } else if (theme.style == ThemeStyle.BOARD ||
            theme.style == ThemeStyle.NEON || theme.style == ThemeStyle.NIGHT ||
            theme.style == ThemeStyle.ANIME) {
            // Styled ambience for the styles that have one; Plain shows only the gradient.
            StyledBackground(theme)
        }
        // Without a panel, the column fills the screen with 28dp padding. With a panel, the
        // modifier order matters: the first padding insets the panel from the screen edges, clip
        // shapes it before background fills it, and the last 22dp padding spaces the content
        // inside the panel. The corner radius depends on the style, and other styles fall back to
        // 28dp.
        val outer =
            if (ringBg == null) Modifier.fillMaxSize().safeDrawingPadding().padding(28.dp)
            else Modifier.fillMaxWidth().safeDrawingPadding().padding(16.dp)
                .clip(RoundedCornerShape(when (theme.style) {
                    ThemeStyle.WORLD -> 40.px
                    ThemeStyle.BOARD -> 6.dp
                    else -> 28.dp }))
                .background(ringBg).padding(22.dp)

        // spacedBy with CenterVertically keeps 14dp between the items and centres the whole stack
        // when there is spare height.
        Column(
            modifier = outer,
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically)
        ) {
            // The emblem: a tinted disc with the reason's icon.
            if (theme.style == ThemeStyle.WORLD) {
                // World draws a larger, fainter disc than the other styles; the icon inside is
                // 64dp in both.
                Box(
                    Modifier.size(160.px).clip(CircleShape).background(white.copy(alpha = .15f)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(imageVector = l.icon, contentDescription = null,
                        tint = white, modifier = Modifier.size(64.dp))
                }
            } else {
                Box(
                    Modifier.size(132.dp).clip(CircleShape).background(white.copy(alpha = .2f)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(imageVector = l.icon, contentDescription = null,
                        tint = white, modifier = Modifier.size(64.dp))
                }
            }
            Text(
                text = l.title, color = white, fontSize = 26.sp,
                fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center, lineHeight = 32.sp
            )
            // The else branch covers limit, schedule and any unrecognised reason, which also got
            // the limit look.
            when (reason) {
                "school" -> {
                    // schoolUntil gives the end time of school when a schedule is in effect, and
                    // the while-at-school line otherwise.
                    SubText(schoolUntil(prefs))
                    Text(tr("Сейчас работают только приложения для школы",
                        "Only school apps work right now", "Ahora solo funcionan las apps para la escuela"),
                        color = white.copy(alpha = .9f), textAlign = TextAlign.Center)
                }
                "tamper" -> {
                    // Why the child is locked + how to restore, in plain words.
                    SubText(Tamper.reasonText(prefs.tamperLockReason))
                    Text(Tamper.helpText(prefs.tamperLockReason),
                        color = white.copy(alpha = .9f), textAlign = TextAlign.Center)
                }
                "app" -> {
                    // The ask invitation depends only on pairing, while the ask button below also
                    // needs a package.
                    SubText(tr("Так договорились в семье", "That's the family rule", "Es la regla de la familia"))
                    if (paired) Text(
                        tr("Нужно для учёбы или очень хочется? Попроси — мама или папа увидят у себя.",
                           "Need it for school or really want it? Ask — your parent will see it.",
                           "¿Lo necesitas para clase o te apetece mucho? Pide: tu padre o tu madre lo verá."),
                        color = white.copy(alpha = .9f), textAlign = TextAlign.Center
                    )
                }
                else -> {
                    // Prominent pill with the next session time, for example the "until" clock
                    // form when the session starts today.
                    Text(nextAt,
                        modifier = Modifier.clip(RoundedCornerShape(20.dp)).background(white.copy(alpha = .22f))
                            .padding(horizontal = 22.dp, vertical = 10.dp),
                        color = white, fontSize = 28.sp,
                        fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center)
                    // Schedule counts down with wait; limit and other reasons show how long the
                    // phone was used today.
                    SubText(if (reason == "schedule") tr("через $wait снова можно", "back in $wait", "de nuevo en $wait")
                            else tr("Сегодня в телефоне ${formatUsed(prefs.usedTodayMs)} — всё по плану",
                                    "${formatUsed(prefs.usedTodayMs)} on the phone today — right on plan",
                                    "Hoy ${formatUsed(prefs.usedTodayMs)} con el teléfono: según el plan"))
                    Text(
                        if (reason == "schedule") tr("Отличное время, чтобы погулять, почитать или позвать кого-то поиграть",
                            "A great time for a walk, a book or playing with someone", "Buen momento para pasear, leer o jugar con alguien")
                        else tr("Самое время погулять, почитать или порисовать",
                            "Great time for a walk, a book or some drawing", "Buen momento para pasear, leer o dibujar"),
                        color = white.copy(alpha = .9f), textAlign = TextAlign.Center
                    )
                }
            }

            // Neon keeps its own accent for the main buttons; the other styles
            // use a white button with the panel's (or background's) color as ink.
            val neon = theme.style == ThemeStyle.NEON
            // Declared var because the World style swaps in a red call button on non-app screens.
            // On the other non-Neon styles the ink is the panel colour, or the gradient's top
            // colour when there is no panel.
            var cta: ButtonColors = if (neon) ButtonDefaults.buttonColors(
                containerColor = theme.primary, contentColor = theme.onPrimary)
            else ButtonDefaults.buttonColors(
                containerColor = white, contentColor = ringBg ?: l.topColor)

            // Blocked app: ask a parent to open it, or go home.
            if (reason == "app") {
                // Asking needs both pairing and a known package; without them only the home button
                // is offered.
                if (paired && pkg != null) {
                    // Disabled while a matching request is pending, and its text then turns into
                    // the waiting message; askedApp follows the collected task state.
                    AppButton(onClick = { askApp = true }, modifier = Modifier.fillMaxWidth(),
                        enabled = !askedApp, colors = cta) {
                        Icon(AppIcons.Ask, null, Modifier.size(18.dp))
                        Spacer(Modifier.width(8.dp))
                        Text(if (askedApp) tr("Попросили — ждём ответа", "Asked — waiting for an answer", "Pedido: esperando respuesta")
                             else tr("Попросить открыть", "Ask to open", "Pedir que la abran"))
                    }
                    AppOutlinedButton(onClick = onHome, modifier = Modifier.fillMaxWidth(),
                        border = BorderStroke(2.dp, white)) {
                        // On World the label takes the outlined button's own content colour; every
                        // other style uses plain white.
                        val label = if (LocalAppColors.current.style == ThemeStyle.WORLD) LocalContentColor.current else white
                        Text(tr("На главный экран", "Go to home screen", "Ir a la pantalla de inicio"), color = label, fontWeight = FontWeight.ExtraBold)
                    }
                } else {
                    AppButton(onClick = onHome, modifier = Modifier.fillMaxWidth(), colors = cta) {
                        Text(tr("На главный экран", "Go to home screen", "Ir a la pantalla de inicio"))
                    }
                }
            } else {
            // The call button turns red on World only here, after the app case has already drawn
            // with the normal colours.
            if (theme.style == ThemeStyle.WORLD) cta = ButtonDefaults.buttonColors(
                containerColor = Lw.red, contentColor = white)
            // Same behaviour as the dial lambda: the parent's number is prefilled when set, the
            // empty dialer opens otherwise, and a failure to start it is caught by runCatching.
            AppButton(onClick = {
                val intent = if (parentPhone != null)
                    Intent(Intent.ACTION_DIAL, Uri.parse("tel:$parentPhone"))
                else Intent(Intent.ACTION_DIAL)
                runCatching { ctx.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            }, modifier = Modifier.fillMaxWidth(), colors = cta) {
                Icon(AppIcons.Phone, null, Modifier.size(18.dp)); Spacer(Modifier.width(8.dp))
                Text(if (parentPhone != null) tr("Позвонить маме или папе", "Call your parent", "Llamar a tu padre o madre") else tr("Позвонить", "Call", "Llamar"))
            }
            // The whole section is skipped when the allowed list is empty. On tamper the heading
            // invites messaging a parent, and otherwise allowedTitle picks the school or general
            // wording.
            if (allowed.isNotEmpty()) {
                // On a tamper lock the allowed apps are offered for messaging a parent.
                Text(if (reason == "tamper") tr("Написать маме или папе", "Message your parent", "Escribir a tu padre o madre")
                     else allowedTitle(reason),
                     color = white.copy(alpha = .9f))
                // FlowRow wraps the 72dp tiles onto new lines when they do not fit across the
                // panel.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally)) {
                    allowed.forEach { entry ->
                        Column(
                            Modifier.width(72.dp).clip(RoundedCornerShape(12.dp)).clickable {
                                // Tapping launches the app as a new task without finishing the
                                // lock; a package with no launch intent does nothing.
                                ctx.packageManager.getLaunchIntentForPackage(entry.pkg)
                                    ?.let { ctx.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                            },
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Entries without an icon show only their single-line label.
                            entry.icon?.let { Image(it, null, Modifier.size(48.dp)) }
                            Text(entry.label, color = white, fontSize = 12.sp,
                                textAlign = TextAlign.Center, maxLines = 1)
                        }
                    }
                }
            }
            } // end else (non-app block reasons)

            // The tamper page hides this button. For every other reason, MainActivity is started
            // and then onDone finishes the lock, so the lock does not stay behind it.
            if (reason != "tamper") {
                AppOutlinedButton(
                    onClick = { ctx.startActivity(Intent(ctx, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); onDone() },
                    modifier = Modifier.fillMaxWidth(), border = BorderStroke(2.dp, white)
                ) {
                    val label = if (LocalAppColors.current.style == ThemeStyle.WORLD) LocalContentColor.current else white
                    // Paired children see a star and "My space"; unpaired ones see a clock and "My
                    // time".
                    Icon(if (paired) AppIcons.Star else AppIcons.Clock, null, Modifier.size(18.dp), tint = label)
                    Spacer(Modifier.width(8.dp))
                    Text(if (paired) tr("Личный кабинет", "My space", "Mi espacio") else tr("Моё время", "My time", "Mi tiempo"),
                        color = label, fontWeight = FontWeight.ExtraBold)
                }
                // The tasks hint shows only when paired and the reason is neither app nor school,
                // in practice on limit and schedule screens.
                if (paired && reason != "app" && reason != "school") Text(
                    tr("Сделай задание или купи время за баллы", "Do a task or buy time with points", "Haz una tarea o compra tiempo con puntos"),
                    color = white.copy(alpha = .9f), textAlign = TextAlign.Center
                )
            }

            // Shortcut to the Wi-Fi panel for network problems.
            if (WifiPanel.available) {
                AppTextButton(onClick = { WifiPanel.open(ctx) }) {
                    Icon(AppIcons.Wifi, null, Modifier.size(18.dp), tint = white)
                    Spacer(Modifier.width(8.dp))
                    Text(wifiText(), color = white)
                }
            }

            // Parent PIN: unlock, or pause the limits.
            AppTextButton(onClick = { askPin = true }) {
                // The label matches what clearBlockReason will do after a correct PIN: unlock on
                // tamper, and a 15-minute pause for every other reason.
                Text(
                    if (reason == "tamper") tr("Я родитель — разблокировать", "I'm the parent — unlock", "Soy el padre o la madre — desbloquear")
                    else tr("Я родитель — пауза 15 минут", "I'm the parent — pause 15 minutes", "Soy el padre o la madre — pausa de 15 minutos"),
                    color = white
                )
            }
        }
    }
    } }

    // Requires pkg, so the dialog cannot open on a lock without a package. The title falls back to
    // the package name when no label was found.
    if (askApp && pkg != null) {
        AskAppDialog(
            label = appLabel ?: pkg,
            onDismiss = { askApp = false },
            onAsk = { minutes ->
                askApp = false
                scope.launch {
                    // Runs in the composition's coroutine scope, so leaving the screen cancels a
                    // send that is still in flight. Any exception from askApp counts as not sent.
                    // The ask dialog is already closed before the send starts, and the outcome
                    // appears later as appMessage.
                    val sent = runCatching { ChildTasks.askApp(ctx, pkg, appLabel ?: pkg, minutes) }.isSuccess
                    appMessage = if (sent) tr("Попросили — ждём ответа", "Asked — waiting for an answer", "Pedido: esperando respuesta")
                                 else tr("Не получилось отправить", "Couldn't send the request", "No se pudo enviar")
                }
            }
        )
    }
    // Both the OK button and dismissal clear the message, which closes this dialog.
    appMessage?.let { msg ->
        AppDialog(
            onDismissRequest = { appMessage = null },
            confirmButton = { AppTextButton(onClick = { appMessage = null }) { Text("OK") } },
            text = { Text(msg) }
        )
    }

    // The title matches the reason. onOk hands off to clearBlockReason with the MutableState
    // behind askPin, so the dialog is closed from there together with the lock.
    if (askPin) {
        PinDialog(
            title = if (reason == "tamper") tr("Разблокировать телефон", "Unlock the phone", "Desbloquear el teléfono")
                    else tr("Снять ограничения на 15 минут", "Lift limits for 15 minutes", "Quitar límites durante 15 minutos"),
            prefs = prefs, onClose = { askPin = false },
            onOk = { clearBlockReason(reason, prefs, ctx, onDone, askPinState) }
        )
    }
}

@Composable
private fun SubText(text: String) {
    // Secondary line used by the generic screen: white at 90% opacity, centred.
    Text(text, color = Color(0xFFFFFFFF).copy(alpha = .9f), textAlign = TextAlign.Center)
}

private fun readTick(tick: MutableIntState): Int { return tick.intValue }
private fun writeTick(tick: MutableIntState, i: Int) { tick.intValue = i }

private fun readAskPin(askPin: MutableState<Boolean>): Boolean { return askPin.value }
private fun writeAskPin(askPin: MutableState<Boolean>, z: Boolean) { askPin.value = z }

private fun readTasks(tasks: State<TasksState>): TasksState { return tasks.value }

private fun readAskApp(askApp: MutableState<Boolean>): Boolean { return askApp.value }
private fun writeAskApp(askApp: MutableState<Boolean>, value: Boolean) { askApp.value = value }

private fun readAppMessage(appMessage: MutableState<String>): String { return appMessage.value }
internal fun writeAppMessage(appMessage: MutableState<String>, s: String) { appMessage.value = s }

private fun dialParent(parentPhone: String?, column: ColumnScope, ctx: Context) {
    val dial = if (parentPhone != null)
        Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + parentPhone))
    else Intent(Intent.ACTION_DIAL)
    runCatching { ctx.startActivity(dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}

/** Просьба открыть приложение уходит родителю; итог — в appMessage. The request goes to the parent. */
private suspend fun grantAppAccess(ctx: Context, pkg: String, appLabel: String, minutes: Int, appMessage: MutableState<String>) {
    val sent = runCatching { ChildTasks.askApp(ctx, pkg, appLabel, minutes) }.isSuccess
    writeAppMessage(appMessage, if (sent) tr("Попросили — ждём ответа", "Asked — waiting for an answer", "Pedido: esperando respuesta")
        else tr("Не получилось отправить", "Couldn't send the request", "No se pudo enviar"))
}

private fun confirmAppAccess(scope: CoroutineScope, askApp: MutableState<Boolean>, ctx: Context, pkg: String, appLabel: String, appMessage: MutableState<String>, minutes: Int) {
    writeAskApp(askApp, false)
    scope.launch { grantAppAccess(ctx, pkg, appLabel, minutes, appMessage) }
}

/** Пин принят: снимаем блокировку из-за вмешательства или ставим паузу на 15 минут. */
private fun clearBlockReason(
    reason: String?, prefs: Prefs, ctx: Context,
    onDone: () -> Unit, askPin: MutableState<Boolean>,
) {
    // For tamper, the lock flag and its reason are cleared. Otherwise a pause is set 15 minutes
    // past TrustedClock.now(): 15 * 60_000 is 900_000 ms, so a now of 1_000_000 gives 1_900_000,
    // and parentPauseUntil gets the same value.
    if (reason == "tamper") {
        prefs.tamperLock = false
        prefs.tamperLockReason = null
    } else {
        prefs.pausedUntil = TrustedClock.now() + 15 * 60_000
        prefs.parentPauseUntil = prefs.pausedUntil
    }
    // Both branches end the same way: mark settings dirty, refresh the ongoing notification from
    // the new Status.headline, close the PIN dialog, and finish the screen with onDone without
    // waiting for the ticking loop to see the change.
    prefs.settingsDirty = true
    Notifier.updateOngoing(ctx, Status.headline(prefs))
    writeAskPin(askPin, false)
    onDone()
}

/** Диалог запроса минут на открытие одного приложения; решение принимает родитель. */
@Composable
private fun AskAppDialog(label: String, onDismiss: () -> Unit, onAsk: (Int) -> Unit) {
    // Starts at 30 minutes. The state is remembered inside the dialog, which leaves composition
    // when askApp turns false, so each new opening starts at 30 again.
    var minutes by remember { mutableIntStateOf(30) }
    // The confirm button passes the currently selected minutes to onAsk; the cancel button and
    // dismissal both call onDismiss.
    AppFormDialog(
        onDismiss,
        { AppTextButton({ onAsk(minutes) }) { Text(tr("Попросить", "Ask", "Pedir")) } },
        { AppTextButton(onDismiss) { Text(tr("Отмена", "Cancel", "Cancelar")) } },
        { Text(tr("Попросить открыть " + label, "Ask to open " + label, "Pedir abrir " + label)) },
        {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(tr("На сколько?", "For how long?", "¿Cuánto tiempo?"))
                // Pairs of a minute count and its label. ChoiceChips receives the current minutes,
                // and a tapped value is written back through the lambda.
                val options = listOf(
                    15 to tr("15 мин", "15 min", "15 min"), 30 to tr("30 мин", "30 min", "30 min"),
                    60 to tr("1 ч", "1 h", "1 h"),
                )
                ChoiceChips(options, minutes) { minutes = it }
                Text(tr("Мама или папа увидят запрос у себя и решат.",
                    "Your parent sees the request and decides.", "Tu padre o madre verán la petición y decidirán."),
                    fontSize = 13.sp)
            }
        },
    )
}


/** Когда кончается учебное время: время конца уроков по расписанию или «пока телефон в школе». */
private fun schoolUntil(prefs: Prefs): String {
    // toMin is passed to formatClock, which in this file takes minutes since midnight, so a toMin
    // of 810 shows as 13:30. The end time appears only when school runs by schedule and the
    // current local time is inside its hours. In any other case, for example school time without a
    // schedule, the while-at-school line is shown.
    val sp = prefs.school
    return if (sp.bySchedule && sp.inHours(TrustedClock.localNow())) {
        tr("До ${formatClock(sp.toMin)}", "Until ${formatClock(sp.toMin)}",
            "Hasta las ${formatClock(sp.toMin)}")
    } else {
        tr("Пока телефон в школе", "While the phone is at school", "Mientras el teléfono esté en la escuela")
    }
}

@Composable
private fun BoardBlock(
    reason: String, title: String, nextAt: String, sub: String, hint: String?,
    paired: Boolean, canAskApp: Boolean, askedApp: Boolean, callText: String,
    allowed: List<InstalledApps.Entry>,
    onHome: () -> Unit, onAskApp: () -> Unit, onCall: () -> Unit,
    onCabinet: () -> Unit, onPin: () -> Unit,
) {
    val ctx = LocalContext.current
    // Full-bleed board: the background picture fills the screen and a scrolling column sits over it.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // full-bleed background per reason
        val bg = when (reason) {
            "school" -> R.drawable.fb_bg_school
            "limit" -> R.drawable.fb_bg_evening
            else -> R.drawable.fb_bg_rest
        }
        // Background per reason: school and limit have their own pictures, while schedule and app
        // share the rest picture. Crop scaling fills the screen while keeping the picture's
        // proportions.
        FbArt(bg, Modifier.fillMaxSize(), scale = ContentScale.Crop)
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
            // Leaves the top of the background picture visible above the paper note.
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
                    // Picture on the note: a schedule for school, a lock for a blocked app, and
                    // the sleeping cat for schedule and limit.
                    val art = when {
                        reason == "school" -> R.drawable.fb_schedule_school
                        reason == "app" -> R.drawable.fb_lock
                        else -> R.drawable.fb_doodle_cat_sleep
                    }
                    FbArt(art, Modifier.size(420.px, 350.px))
                    Spacer(Modifier.height(70.px))
                    FbText(title, sizePx = 78, hand = true, align = TextAlign.Center)
                    Spacer(Modifier.height(35.px))
                    FbText(sub, sizePx = 39, align = TextAlign.Center)
                    // The next change time is shown for every block except a single app.
                    if (reason != "app") {
                        Spacer(Modifier.height(40.px))
                        FbText(nextAt, sizePx = 52, hand = true, align = TextAlign.Center)
                    }
                    // No hint line is drawn when the caller passed null, as on school screens or
                    // an unpaired app screen.
                    if (hint != null) {
                        Spacer(Modifier.height(30.px))
                        FbText(hint, sizePx = 35, align = TextAlign.Center)
                    }
                }
            }
            Spacer(Modifier.height(35.px))
            // Button set per reason: app gets home, an optional ask button and My time; school
            // gets home and call; schedule and limit get My time, an optional tasks hint and call.
            if (reason == "app") {
                FbButton(tr("На главный экран", "Go to home screen", "Ir a la pantalla de inicio"), onHome, heightPx = 185)
                // The ask button appears only when a request is possible, and it greys out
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
                        red = false,
                        heightPx = 185,
                        enabled = !askedApp, // the kit's button has no pulse: greyed while the request waits, as on the other styles
                    )
                }
                Spacer(Modifier.height(15.px))
                FbButton(tr("Моё время", "My time", "Mi tiempo"), onCabinet, red = false, heightPx = 170)
            } else if (reason == "school") {
                // In school hours the board offers only going home and the call button.
                FbButton(tr("На главный экран", "Go to home screen", "Ir a la pantalla de inicio"), onHome, heightPx = 200)
                Spacer(Modifier.height(25.px))
                FbButton(callText, onCall, red = false, heightPx = 200, sizePx = 34)
            } else {
                FbButton(tr("Моё время", "My time", "Mi tiempo"), onCabinet, heightPx = 200)
                // On Board the tasks hint appears only on limit, and the spacer keeps the same gap
                // when the hint is absent.
                if (paired && reason == "limit") {
                    FbText(
                        tr(
                            "Сделай задание или купи время за баллы",
                            "Do a task or buy time with points",
                            "Haz una tarea o compra tiempo con puntos",
                        ),
                        sizePx = 31,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 50.px, vertical = 20.px),
                        align = TextAlign.Center,
                    )
                } else Spacer(Modifier.height(25.px))
                FbButton(callText, onCall, red = false, heightPx = 190, sizePx = 34)
            }
            // The apps that still work right now, shown only when there is something to open.
            if (allowed.isNotEmpty()) {
                Spacer(Modifier.height(25.px))
                FbText(allowedTitle(reason), sizePx = 32, color = Fb.blue, align = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(15.px))
                // A single Row of 190-unit tiles spaced 40 apart; unlike FlowRow it does not wrap
                // onto further lines.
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
                                    // The chained ?. calls turn a package without a launch intent
                                    // into a no-op, and the lock is not finished either way.
                                    ctx.packageManager.getLaunchIntentForPackage(app.pkg)
                                        ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        ?.let(ctx::startActivity)
                                },
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            app.icon?.let {
                                Image(
                                    it, null, Modifier.size(120.px),
                                )
                            }
                            FbText(app.label, sizePx = 27, maxLines = 1)
                        }
                    }
                }
            }
            // Wi-Fi control only when the Wi-Fi panel can be opened.
            if (WifiPanel.available) {
                Spacer(Modifier.height(20.px))
                FbText(
                    wifiText(),
                    sizePx = 32, color = Fb.blue, align = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth().clickable { WifiPanel.open(ctx) }
                        .padding(vertical = 25.px),
                )
            } else {
                // Without the Wi-Fi link, a spacer keeps a similar gap above the PIN line.
                Spacer(Modifier.height(30.px))
            }
            // Always the pause wording, since tamper never reaches this screen. Tapping calls
            // onPin, which opens BlockScreen's shared PIN dialog.
            FbText(
                tr(
                    "Я родитель — пауза 15 минут",
                    "I'm the parent — pause 15 minutes",
                    "Soy el padre o la madre — pausa de 15 minutos",
                ),
                sizePx = 32, color = Fb.blue, align = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().clickable(onClick = onPin).padding(vertical = 25.px),
            )
            Spacer(Modifier.height(30.px))
        }
    }
}

// Screen shown when tampering was detected: background, icon, reason text,
// the allowed apps and the call / WiFi / PIN buttons.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun WorldTamperBlock(
    reasonText: String,
    allowed: List<InstalledApps.Entry>,
    onCall: () -> Unit,
    onPin: () -> Unit,
) {
    val ctx = LocalContext.current
    Box(Modifier.fillMaxSize()) {
        // Day picture with a 55% cream wash over it, so the dark ink text stands out against it.
        Art(R.drawable.lw_bg_day, Modifier.fillMaxSize(), ContentScale.Crop)
        Box(Modifier.fillMaxSize().background(Lw.cream.copy(alpha = 0.55f)))
        Column(
            Modifier.fillMaxSize().safeDrawingPadding().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(18.dp, Alignment.CenterVertically),
        ) {
            LwIcon(R.drawable.lw_ui_hand, 72.dp, Lw.green)
            // The card around the texts and apps is drawn by lwStretchFrame from the three dialog
            // drawables, and the padding places the content inside it.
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
                // The help text reads the lock reason from a new Prefs built here, while
                // reasonText was computed by the caller from the same prefs field.
                Text(
                    Tamper.helpText(Prefs(ctx).tamperLockReason),
                    color = Lw.muted,
                    textAlign = TextAlign.Center,
                )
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
                                        ctx.packageManager.getLaunchIntentForPackage(e.pkg)?.let {
                                            ctx.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                        }
                                    },
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Top,
                            ) {
                                e.icon?.let {
                                    Image(it, null, Modifier.size(44.dp))
                                }
                                Text(
                                    e.label, color = Lw.ink, fontSize = 12.sp,
                                    textAlign = TextAlign.Center, maxLines = 1,
                                )
                            }
                        }
                    }
                }
            }
            // Uses the caller's dial lambda, so the parent's number is prefilled when it is set.
            AppButton(onCall, Modifier.fillMaxWidth()) {
                Text(tr("Позвать взрослого", "Call a grown-up", "Llamar a un adulto"))
            }
            // Кнопка WiFi показывается, только если панель WiFi доступна.
            if (WifiPanel.available) {
                AppTextButton(onClick = { WifiPanel.open(ctx) }) {
                    Text(tr("Открыть WiFi", "Open WiFi", "Abrir WiFi"))
                }
            }
            // onPin opens BlockScreen's PIN dialog, and a correct PIN there clears the tamper
            // lock.
            AppOutlinedButton(onPin, Modifier.fillMaxWidth()) {
                Text(tr("Ввести пин-код", "Enter PIN", "Introducir PIN"))
            }
        }
    }
}
