package com.telvenix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telvenix.logic.Rules
import com.telvenix.logic.Status
import com.telvenix.logic.tr
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyRepository
import com.telvenix.remote.RemoteControlSettings

/** Маршрут экрана ребёнка с телефона родителя. */
@Composable
fun AnimeChildRemote(
    repo: FamilyRepository,
    child: ChildState,
    s: RemoteControlSettings,
    refresh: Int,
    premium: Boolean,
    onBack: () -> Unit,
    onProfile: () -> Unit,
    onTasks: () -> Unit,
    onPreview: () -> Unit,
    openMode: (Mode) -> Unit,
    onPremium: () -> Unit,
    onDevices: () -> Unit,
    onStats: () -> Unit,
    onAddTime: () -> Unit
) {
    // While paused, the schedule check is skipped, so the summary note keeps the neutral tone and
    // check icon.
    val restricted = !s.paused && Rules.timeRestricted(s)
    // Only the device part of the pair is used, for the photo menu slots.
    val (device, _) = deviceLine(child)
    val todayPlan = s.todayPlan
    // Today's bonus minutes extend the planned limit, e.g. 60 + 15 minutes = 75 × 60,000 =
    // 4,500,000 ms.
    val effectiveLimitMs = (todayPlan.limitMin + s.bonusTodayMin) * 60_000L
    // Share of today's effective limit already used; it is 0 when the limit is off or the sum is
    // zero, which also avoids dividing by zero. It is not capped, so 90 minutes used against 60
    // gives 1.5.
    val usedFrac = if (todayPlan.limitEnabled && effectiveLimitMs > 0) {
        (s.usedTodayMs.toFloat() / effectiveLimitMs.toFloat())
    } else 0f
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AnBackBar(
            tr("Наша семья", "Our family", "Nuestra familia"),
            onBack
        )
        ChildPhotoMenu(
            repo = repo, child = child, onProfile = onProfile
        ) { slot -> animeChildRemoteLambda00(child, device, s, slot) }

        // Панель времени за сегодня: лимит и израсходованная доля.
        AnPanel(
            AnTone.MINT,
            Modifier.padding(start = 55.np, top = 40.np, end = 55.np).fillMaxWidth()
                .height(380.np)
        ) { animeChildRemoteLambda01(todayPlan, usedFrac, s, effectiveLimitMs, this) }

        // Сводка состояния — заметкой.
        AnNote(Status.headline(s, true), if (restricted) AnTone.PEACH else AnTone.PAPER,
            icon = if (restricted) "moon" else "check",
            modifier = Modifier.padding(top = 20.np))

        // Главные операции родителя: пауза и добавление времени.
        Row(
            Modifier.padding(start = 55.np, top = 20.np, end = 55.np),
            horizontalArrangement = Arrangement.spacedBy(32.np),
            verticalAlignment = Alignment.Top
        ) {
            // This opens the pause mode screen; it does not pause directly.
            AnButton(
                tr("Пауза", "Pause", "Pausa"), AnTone.PAPER, Modifier.weight(1f),
                icon = "pause", onClick = { openMode(Mode.PAUSE) }
            )
            AnButton(
                tr("Время к лимиту", "Add to limit", "Añadir al límite"), AnTone.MINT, Modifier.weight(1f),
                icon = "plus", onClick = onAddTime
            )
        }
        // With no device connected yet, this alert leads to the devices screen, where the code is
        // shown.
        if (child.devices.isEmpty()) {
            AnAlert(
                tr(
                    "Телефон ещё не подключён — показать код",
                    "Phone not connected yet — show the code",
                    "El teléfono aún no está conectado: mostrar el código"
                ),
                AnTone.GOLD, "phone", onDevices
            )
        }
        // A lock outranks the change count: the count text appears only when there is no lock.
        // Both open the protection mode.
        if (s.tamperLock || s.tamperLog.isNotEmpty()) {
            AnAlert(
                if (s.tamperLock) tr(
                    "Телефон ждёт вас: выключили защиту",
                    "The phone is waiting for you: protection was turned off",
                    "El teléfono te espera: se desactivó la protección"
                ) else tr(
                    "Изменения в защите: ${s.tamperLog.size}",
                    "Protection changes: ${s.tamperLog.size}",
                    "Cambios en la protección: ${s.tamperLog.size}"
                ), onClick = { openMode(Mode.PROTECT) }
            )
        }
        if (!premium) {
            AnAlert(
                tr(
                    "Менять настройки с вашего телефона — Premium",
                    "Change settings from your phone — Premium",
                    "Cambiar ajustes desde tu teléfono: Premium"
                ),
                AnTone.GOLD, "crown", onPremium
            )
        }
        PSection(
            tr("Настроить день", "Shape the day", "Ajustar el día")
        )
        // A nonzero count switches the row to the waiting text with a gold trailing mark.
        val tasksPending = tasksPending(repo, child)
        AnMenuRow(
            tr(
                "Задания и баллы",
                "Tasks and points",
                "Tareas y puntos"
            ),
            if (tasksPending > 0) tr(
                "Ждут вашего решения: $tasksPending",
                "Waiting for you: $tasksPending",
                "Esperan tu decisión: $tasksPending"
            ) else tr(
                "Поддерживать полезные привычки",
                "Support good habits",
                "Apoyar buenos hábitos"
            ),
            icon = { AnIcon("medal", 66) },
            trailing = if (tasksPending > 0) AnTone.GOLD else AnTone.PAPER,
            onClick = onTasks
        )
        AnMenuRow(
            tr(
                "Глазами ребёнка",
                "Through your child's eyes",
                "Con los ojos de tu hijo"
            ),
            tr(
                "Открыть его личный кабинет",
                "Open their own screen",
                "Abrir su pantalla"
            ),
            icon = { AnIcon("heart", 66) },
            trailing = AnTone.LAVENDER,
            onClick = onPreview
        )
        // Rows keep this fixed order, and premium users do not see the DAILY row.
        listOf(
            Mode.DAILY, Mode.SCHEDULE, Mode.LIMIT,
            Mode.APPS, Mode.INTERNET, Mode.PROTECT
        ).filterNot { premium && it == Mode.DAILY }.forEach { mode ->
            val (_, status) = modeStatus(s, mode)
            val (icon, trailing) = modeRow(mode)
            // Premium-only modes stay listed and clickable for everyone, but without premium they
            // get a lock icon and a " · Premium" suffix.
            AnMenuRow(
                title = mode.title,
                subtitle = status + if (mode.premiumOnly && !premium) " · Premium" else "",
                icon = { AnIcon(if (mode.premiumOnly && !premium) "lock" else icon, 66) },
                trailing = trailing,
                onClick = { openMode(mode) }
            )
        }
        PSection(
            tr("О ребёнке", "About your child", "Sobre tu hijo")
        )
        Row(
            Modifier.padding(horizontal = 55.np),
            horizontalArrangement = Arrangement.spacedBy(32.np),
            verticalAlignment = Alignment.Top
        ) {
            AnButton(
                tr("Статистика", "Statistics", "Estadísticas"), AnTone.PAPER, Modifier.weight(1f),
                icon = "chart", onClick = onStats
            )
            AnButton(
                tr("Устройства", "Devices", "Dispositivos"), AnTone.PAPER, Modifier.weight(1f),
                icon = "phone", onClick = onDevices
            )
        }

        Spacer(Modifier.height(60.np))
    }
}
