/*
 * Two Compose surfaces render the shared Updater state flow: a full settings section and a compact
 * banner for the child's screens. Both collect Updater.state as Compose state and bump a counter
 * from a lifecycle observer on each ON_RESUME. That counter keys a LaunchedEffect that calls
 * Updater.check(), and buttons launch Updater.update(ctx) in a remembered coroutine scope. The
 * section has a branch for each state it lists, while the banner fills in a title, an optional
 * subtitle and a button flag, or returns early and draws nothing. Every user-facing string goes
 * through tr with Russian, English and Spanish variants in that order.
 */
package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.telvenix.BuildConfig
import com.telvenix.logic.tr
import com.telvenix.remote.Updater
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Обновление работает только в debug-сборке: в release обе поверхности ничего не показывают
// и Updater не вызывают.
//
// Две поверхности на одном Updater:
//   • раздел «Обновление»: версия, статус, кнопки;
//   • ChildUpdateBanner — полоса на экранах ребёнка.

@Composable
fun UpdateSection() {
    // BuildConfig.DEBUG is a compile-time constant, so this early return takes the same path on
    // every recomposition and the remember slots below stay stable.
    if (!BuildConfig.DEBUG) return
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val s by Updater.state.collectAsState()

    // Проверка при появлении (пока состояние Idle) и при каждом возврате на экран;
    // во время скачивания и установки повторно не проверяем.
    var resumeTick by remember { mutableIntStateOf(0) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle so that a new owner gets a fresh observer, while onDispose detaches
    // the old one; without it the observer would outlive the section and keep bumping a forgotten
    // counter.
    DisposableEffect(lifecycle) {
        // addObserver replays events up to the current state, so a screen that is already resumed
        // gets ON_RESUME at once and the counter also moves on first display.
        val obs = LifecycleEventObserver { _, e -> if (e == Lifecycle.Event.ON_RESUME) resumeTick++ }
        lifecycle.addObserver(obs)
        onDispose { lifecycle.removeObserver(obs) }
    }
    // Keyed on s, so this reruns on every state change but only acts when the value is Idle, e.g.
    // the initial state before any check has run.
    LaunchedEffect(s) { if (s == Updater.State.Idle) Updater.check() }
    LaunchedEffect(resumeTick) {
        // s is the value at the moment the tick changed. NeedPermission is not excluded here, so
        // coming back from the permission settings runs a check.
        if (s !is Updater.State.Downloading && s != Updater.State.Installing) Updater.check()
    }

    Section(tr("Обновление", "Update", "Actualización")) {
        Muted(tr(
            "Версия ${BuildConfig.VERSION_NAME}, сборка ${BuildConfig.VERSION_CODE}",
            "Version ${BuildConfig.VERSION_NAME}, build ${BuildConfig.VERSION_CODE}",
            "Versión ${BuildConfig.VERSION_NAME}, compilación ${BuildConfig.VERSION_CODE}"))

        // Binding s to a local lets the branches smart-cast it, which a delegated property like s
        // does not allow.
        when (val st = s) {
            Updater.State.Idle, Updater.State.Checking -> Muted(tr("Проверяем…", "Checking…", "Comprobando…"))

            Updater.State.Latest -> {
                Text(tr("Установлена последняя версия ✓", "You have the latest version ✓",
                    "Tienes la última versión ✓"), color = ModeColors.pause, fontWeight = FontWeight.Bold)
                // The launch runs in the remembered scope, which is cancelled when the section
                // leaves composition.
                AppTextButton({ scope.launch { Updater.check() } }) {
                    Text(tr("Проверить снова", "Check again", "Comprobar de nuevo"))
                }
            }

            is Updater.State.Available -> {
                // st.code is shown as the build number, matching the VERSION_CODE line above.
                Text(tr("Есть новая версия — сборка ${st.code}", "A new version is available — build ${st.code}",
                    "Hay una versión nueva: compilación ${st.code}"), fontWeight = FontWeight.Bold)
                Muted(tr("Ставится поверх: настройки и привязка к семье сохранятся.",
                    "Installs over the current one: settings and family link are kept.",
                    "Se instala encima: se conservan los ajustes y la conexión con la familia."))
                // Coroutines launched here stop if the composable is disposed mid-update.
                AppButton({ scope.launch { Updater.update(ctx) } }, Modifier.fillMaxWidth()) {
                    Text(tr("Обновить", "Update", "Actualizar"))
                }
            }

            is Updater.State.Downloading -> {
                // The lambda form lets the indicator read progress when it draws rather than when
                // the branch composes.
                LinearProgressIndicator(progress = { st.progress }, modifier = Modifier.fillMaxWidth())
                // progress is shown as a fraction times 100, truncated: 0.437 gives 43.7 and
                // toInt() makes it 43%.
                Muted(tr("Скачиваем… ${(st.progress * 100).toInt()}%",
                    "Downloading… ${(st.progress * 100).toInt()}%",
                    "Descargando… ${(st.progress * 100).toInt()}%"))
            }

            Updater.State.Installing -> Muted(tr(
                "Устанавливаем — подтвердите «Обновить» на экране.",
                "Installing — confirm “Update” on screen.",
                "Instalando: confirma «Actualizar» en la pantalla."))

            Updater.State.NeedPermission -> {
                Muted(tr(
                    "Разрешите установку из этого приложения в открывшихся настройках, вернитесь и нажмите «Обновить».",
                    "Allow installs from this app in the settings that opened, come back and tap “Update”.",
                    "Permite instalar desde esta app en los ajustes que se abrieron, vuelve y toca «Actualizar»."))
                // The same Updater.update(ctx) call as the Available button is used here, under a
                // settings label.
                AppButton({ scope.launch { Updater.update(ctx) } }, Modifier.fillMaxWidth()) {
                    Text(tr("Открыть настройки", "Open settings", "Abrir ajustes"))
                }
            }

            is Updater.State.Error -> {
                // The error message is displayed as Updater provides it, without passing through
                // tr.
                Text(st.message, color = TaskColors.bad)
                AppTextButton({ scope.launch { Updater.check() } }) {
                    Text(tr("Попробовать снова", "Try again", "Intentar de nuevo"))
                }
            }
        }
    }
}

// Баннер для ребёнка. Показывается, только когда есть новая сборка, она скачивается или ставится,
// нужно разрешение на установку либо не удалась собственная попытка обновиться. Последняя версия
// и идущая проверка ничего не показывают.
//
// Пока идёт скачивание, баннер показывает прогресс и прячет кнопку.
@Composable
fun ChildUpdateBanner(modifier: Modifier = Modifier) {
    if (!BuildConfig.DEBUG) return
    val ctx = LocalContext.current
    val c = LocalAppColors.current
    val scope = rememberCoroutineScope()
    val s by Updater.state.collectAsState()

    // Нажимали ли «Обновить» в этом баннере: ошибку показываем только после своей попытки.
    var tried by remember { mutableStateOf(false) }

    // Проверка при каждом возврате в приложение и дальше раз в полчаса; пока идёт скачивание,
    // установка или ждём разрешения — не проверяем.
    var resumeTick by remember { mutableIntStateOf(0) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(lifecycle) {
        val obs = LifecycleEventObserver { _, e -> if (e == Lifecycle.Event.ON_RESUME) resumeTick++ }
        lifecycle.addObserver(obs)
        onDispose { lifecycle.removeObserver(obs) }
    }
    // A new tick cancels the previous loop, since LaunchedEffect cancels when its key changes and
    // delay is cancellable, so the half-hour timer restarts from each resume.
    LaunchedEffect(resumeTick) {
        while (true) {
            // The loop reads state.value directly because s captured at launch would go stale over
            // a 30-minute wait.
            val cur = Updater.state.value
            if (cur !is Updater.State.Downloading && cur != Updater.State.Installing &&
                cur != Updater.State.NeedPermission) Updater.check()
            // 30 × 60 × 1000 = 1,800,000 ms. Unlike the section, this loop also skips
            // NeedPermission, so it does not check again while a permission grant is pending.
            delay(30 * 60 * 1000L)
        }
    }

    // Проверяем при появлении экрана, пока состояние Idle.
    LaunchedEffect(s) { if (s == Updater.State.Idle) Updater.check() }

    // Нажатие «Обновить»: запоминаем попытку и запускаем обновление.
    val update: () -> Unit = {
        tried = true
        scope.launch { Updater.update(ctx) }
    }

    // Что показывать; для остальных состояний баннера нет.
    val title: String
    // title, sub and action are declared without values. Kotlin's definite-assignment check forces
    // every branch below to set all three or return.
    val sub: String?
    val action: Boolean
    when (val st = s) {
        is Updater.State.Available -> {
            title = tr("Есть новая версия", "A new version is available", "Hay una versión nueva")
            sub = tr("Настройки и задания сохранятся", "Settings and tasks are kept",
                "Se conservan ajustes y tareas")
            action = true
        }
        is Updater.State.Downloading -> {
            title = tr("Скачиваем обновление… ${(st.progress * 100).toInt()}%",
                "Downloading the update… ${(st.progress * 100).toInt()}%",
                "Descargando… ${(st.progress * 100).toInt()}%")
            sub = null
            action = false
        }
        Updater.State.Installing -> {
            title = tr("Устанавливаем", "Installing", "Instalando")
            sub = tr("Нажми «Обновить» в окне системы", "Tap “Update” in the system window",
                "Toca «Actualizar» en la ventana del sistema")
            action = false
        }
        Updater.State.NeedPermission -> {
            title = tr("Нужно разрешение на установку", "Install permission needed", "Se necesita permiso de instalación")
            sub = tr("Разреши в настройках и вернись", "Allow it in settings and come back",
                "Permítelo en ajustes y vuelve")
            action = true
        }
        // Ошибку показываем только после того, как мы сами попробовали (нажали «Обновить»), а не
        // подхватили её от прежнего состояния.
        is Updater.State.Error -> {
            // tried lives in this banner's remember slot, so it starts false again whenever the
            // banner re-enters composition.
            if (!tried) return
            title = st.message
            sub = null
            action = true
        }
        else -> return
    }

    // The modifier passed in is applied first, so callers can position the banner before the fill,
    // card and padding chain.
    Row(
        modifier = modifier.fillMaxWidth().card(c, 18.dp).padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // A fixed dot in TaskColors.bad marks the banner in every shown state.
        Box(Modifier.size(12.dp).clip(CircleShape).background(TaskColors.bad))
        // weight(1f) lets the text column take the leftover width and pushes the button to the
        // row's end.
        Column(Modifier.weight(1f)) {
            Text(title, color = c.text, fontWeight = FontWeight.Bold)
            // sub is null for Downloading and Error, so those rows show only the title.
            sub?.let { Muted(it) }
            (s as? Updater.State.Downloading)?.let { d ->
                LinearProgressIndicator(
                    progress = { d.progress },
                    modifier = Modifier.fillMaxWidth().padding(top = 6.dp)
                )
            }
        }
        // action is false for Downloading and Installing, so no second Updater.update can be
        // started from the banner during those states.
        if (action) AppButton(update) {
            Text(tr("Обновить", "Update", "Actualizar"))
        }
    }
}
