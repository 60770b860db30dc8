package com.telvenix.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.telvenix.data.ControlSettings
import com.telvenix.logic.formatDuration
import com.telvenix.logic.tr
import com.telvenix.remote.Reward
import com.telvenix.remote.TasksState

// The child's reward shop: rewards, time allowance, recent purchases and a help note.
@Composable
fun AnimeShop(prefs: ControlSettings, kid: Kid, s: TasksState, onParent: () -> Unit, onBuy: (Reward) -> Unit, onGoal: (Reward) -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        ChildTop(onParent)
        AnHero(anKidScene(kid, AnScene.SHOP), tr("Магазин", "Shop", "Tienda"), tr("Небольшие радости. Твой выбор.", "Little joys. Your choice.", "Pequeñas alegrías. Tú eliges."),
            tr("Копи баллы и выбирай, что нравится.", "Save points and pick what you like.", "Ahorra puntos y elige lo que te gusta."),
            badge = {},
            stats = { AnPoints(s.balance) })
        if (s.config.weeklyReset) AnNote(weeklyResetText(), AnTone.PEACH, "warning", Modifier.padding(top = np(30)))
        // The isTime split puts every reward in exactly one of the two grids. A grid whose list is
        // empty is skipped with its heading.
        val rewards = s.rewards.filter { !it.isTime }
        if (rewards.isNotEmpty()) {
            Section(tr("Твои награды", "Your rewards", "Tus premios"))
            AnGrid(rewards) { r, i, m -> AnRewardCard(r, anToneFor(i), blocker(prefs, s, r), s.goalRewardId == r.id, s.balance, m, onBuy = { onBuy(r) }, onGoal = { onGoal(r) }) }
        }
        val times = s.rewards.filter { it.isTime }
        if (times.isNotEmpty()) {
            Section(tr("Время и доступ", "Time and access", "Tiempo y acceso"))
            // A cap of zero or less hides the allowance note, but the time rewards are still
            // listed.
            if (s.config.timeCapMin > 0) {
                val left = s.timeLeftToBuy
                // Multiplying by 60_000L turns the minute count into milliseconds and keeps the
                // product in Long, so it cannot overflow Int. For example, 45 left becomes
                // 2,700,000.
                AnNote(if (left > 0) tr("Сегодня можно купить ещё ${formatDuration(left * 60_000L)} времени", "You can buy ${formatDuration(left * 60_000L)} more time today", "Hoy puedes comprar ${formatDuration(left * 60_000L)} más") else tr("Время за баллы на сегодня уже куплено", "You've bought all the time allowed today", "Ya compraste todo el tiempo de hoy"), AnTone.PAPER, "clock")
            }
            // Time rewards get no goal callback. Their tone comes from the kind, not the position.
            AnGrid(times) { r, i, m -> AnRewardCard(r, if (r.kind == "bedtime") AnTone.MINT else AnTone.LAVENDER, blocker(prefs, s, r), s.goalRewardId == r.id, s.balance, m, onBuy = { onBuy(r) }, onGoal = null) }
        }
        // Only the first ten redemptions show, in the order given.
        val mine = s.redemptions.take(10)
        if (mine.isNotEmpty()) {
            Section(tr("Мои покупки и запросы", "My purchases and requests", "Mis compras y peticiones"))
            mine.forEach { AnPurchase(it, s.today) }
        }
        Section(tr("Как это работает", "How it works", "Cómo funciona"))
        AnNote(tr("Выбери награду, отправь запрос и дождись подтверждения родителя.", "Pick a reward, send a request and wait for a parent to confirm.", "Elige un premio, envía la petición y espera a que tus padres lo confirmen."), AnTone.PEACH, "shop")
        Spacer(Modifier.height(np(50)))
    }
}
