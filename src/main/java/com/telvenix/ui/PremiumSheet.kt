/*
 * Renders the Premium subscription screen and two small entry points that lead to it. PremiumSheet
 * creates a PlayBilling bound to the repository and connects it while the sheet is on screen. It
 * collects the billing plans, status message and busy flag as state, alongside the repository's
 * premium expiry time and debug switch. Rendering branches on theme style: the industrial skin
 * passes prepared strings and plan rows to IndustrialPremium, while other skins build the status,
 * feature list, plan cards, buy button and restore button inline. Both branches add the promo-code
 * block outside demo mode and test grant buttons in debug builds.
 */
package com.telvenix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.telvenix.BuildConfig
import com.telvenix.R
import com.telvenix.logic.Lang
import com.telvenix.logic.tr
import com.telvenix.remote.FamilyRepository
import com.telvenix.remote.PlayBilling
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

/**
 * Gold accent shared by the active-status text, the selected plan border, the discount badge,
 * promo success text and the lock strip.
 */
val PremiumColor = Color(0xFFF5B83D)

/** Диалоговый лист Premium: бесплатный / активный статус, цены, тарифы, покупка, восстановление. */
@Composable
fun PremiumSheet(repo: FamilyRepository) {
    val ctx = LocalContext.current
    val c = LocalAppColors.current
    val scope = rememberCoroutineScope()
    // remember keeps one billing client across recompositions, so flows collected below and the
    // connection opened next belong to the same instance.
    val billing = remember { PlayBilling(ctx, repo) }
    // The Unit key runs this once on entry; the client is closed when the sheet leaves
    // composition, so it must not be used after that.
    DisposableEffect(Unit) { billing.connect(); onDispose { billing.close() } }
    val plans by billing.plans.collectAsState()
    val status by billing.status.collectAsState()
    val busy by billing.busy.collectAsState()
    val until by repo.premiumUntil.collectAsState()
    val debug by repo.debugPremium.collectAsState()
    // Compared against the wall clock only when this recomposes, so an expiry passing while the
    // sheet is open shows only after another state change. A zero or past value reads as free.
    val active = until > System.currentTimeMillis()
    // Plain remember, so the choice returns to yearly every time the sheet is reopened.
    var selected by remember { mutableStateOf("yearly") }
    val ind = c.style == ThemeStyle.INDUSTRIAL

    // Plans are matched by these exact ids. Until billing delivers them, both are null and the
    // cards show the fixed fallback prices.
    val monthly = plans.firstOrNull { it.id == "monthly" }
    val yearly = plans.firstOrNull { it.id == "yearly" }

    // === Industrial layout ===
    if (ind) {
        // Null while the plan list is empty, which disables the call-to-action and makes onBuy do
        // nothing.
        val plan = plans.firstOrNull { it.id == selected }
        // Null means free. Long.MAX_VALUE is treated as open-ended and shown without a date; any
        // other future value shows its date.
        val statusTitle = if (!active) null
        else if (until == Long.MAX_VALUE) tr("Premium включён", "Premium is on", "Premium activado")
        else tr("Premium до ${date(until)}", "Premium until ${date(until)}", "Premium hasta el ${date(until)}")
        // While Premium is active, null is passed instead of plan rows. The fifth field is the
        // discount badge, which only the yearly row has.
        val indPlans = if (active) null else listOf(
            IndPlan("monthly", tr("Месяц", "Monthly", "Mensual"),
                monthly?.price ?: "$2.99", tr("в месяц", "per month", "al mes"), null),
            IndPlan("yearly", tr("Год", "Yearly", "Anual"),
                yearly?.price ?: "$19.99", tr("в год", "per year", "al año"),
                tr("−44%", "−44%", "−44%")),
        )
        // Example: with no plans loaded, plan is null, so the label reads as the free-trial offer
        // while ctaEnabled is false.
        val cta = if (plan == null || plan.trial) tr("Попробовать 7 дней бесплатно", "Try 7 days free", "Probar 7 días gratis")
        else tr("Оформить подписку", "Subscribe", "Suscribirse")
        val ctaEnabled = plan != null && !busy
        // An empty plan list means billing returned nothing to sell, so the note explains why
        // buying is unavailable instead of describing the trial.
        val offerNote = if (plans.isEmpty()) tr(
            "Покупка появится, когда приложение опубликуют в Google Play.",
            "Purchasing will be available once the app is published on Google Play.",
            "La compra estará disponible cuando la app se publique en Google Play."
        ) else tr(
            "После пробного периода — оплата через Google Play. Отменить можно в любой момент.",
            "After the trial you pay through Google Play. Cancel any time.",
            "Tras la prueba pagas con Google Play. Cancela cuando quieras."
        )
        // onBuy needs a hosting Activity for the purchase flow; if findActivity returns null, the
        // tap is silently ignored.
        IndustrialPremium(statusTitle, indPlans, selected, cta, ctaEnabled, offerNote,
            status, !busy, busy,
            onSelect = { selected = it },
            onBuy = { plan?.let { pl -> ctx.findActivity()?.let { billing.buy(it, pl) } } },
            onRestore = { billing.restore() })
        // Promo + debug below in the industrial skin too
        repo.takeIf { !repo.isDemo }?.let { PromoCodeBlock(it) }
        // Both conditions must hold: a debug build and the repository's debug switch turned on.
        if (BuildConfig.DEBUG && debug) {
            Section(tr("Тест (только в отладочной сборке)", "Test (debug build only)",
                "Prueba (solo compilación de depuración)")) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // The grant calls run in the sheet's composition scope, so closing the sheet
                    // cancels one that is still running.
                    AppOutlinedButton(onClick = { scope.launch { grantDebugPremium30(repo) } }, modifier = Modifier.weight(1f)) {
                        Text(stringResource(R.string.debug_grant))
                    }
                    AppOutlinedButton(onClick = { scope.launch { grantDebugPremium0(repo) } }, modifier = Modifier.weight(1f)) {
                        Text(stringResource(R.string.debug_reset))
                    }
                }
                Muted(tr("Premium на 30 дней без оплаты — проверить замки. Перед публикацией кнопка исчезнет.",
                    "Premium for 30 days without paying — to test the locks. Gone before release.",
                    "Premium 30 días sin pagar, para probar los bloqueos. Desaparece antes de publicar."))
            }
        }
        // Returning here keeps the default layout below from also being drawn under the industrial
        // one.
        return
    }

    if (active) {
        Section(null) {
            // Same open-ended rule as statusTitle above: Long.MAX_VALUE shows no end date.
            if (until == Long.MAX_VALUE)
                Text(tr("Premium включён ✓", "Premium is on ✓", "Premium activado ✓"), color = PremiumColor, fontWeight = FontWeight.ExtraBold)
            else
                Text(tr("Premium до ${date(until)} ✓", "Premium until ${date(until)} ✓", "Premium hasta el ${date(until)} ✓"),
                    color = PremiumColor, fontWeight = FontWeight.ExtraBold)
            Muted(tr("Подписка продлевается сама, отменить её можно в Google Play → Платежи и подписки. " +
                "Premium по промокоду просто действует до этой даты.",
                "A subscription renews automatically; cancel it in Google Play → Payments & subscriptions. " +
                "Premium from a promo code simply lasts until this date.",
                "La suscripción se renueva sola; cancélala en Google Play → Pagos y suscripciones. " +
                "El Premium de un código promocional dura hasta esta fecha."))
        }
    }
    Section(tr("Что даёт Premium", "What Premium gives you", "Qué incluye Premium")) {
        premiumFeatureListContent()
    }
    // Plan cards and the buy button appear only when Premium is not active.
    if (!active) {
        // Карточки тарифов
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Local helper that picks the store price, or the fallback text when the plan has not
            // loaded.
            fun plan(p: PlayBilling.Plan?, fallback: String) = p?.price ?: fallback
            PlanCard(tr("Месяц", "Monthly", "Mensual"), plan(monthly, "$2.99"),
                tr("в месяц", "per month", "al mes"), null,
                selected = selected == "monthly", modifier = Modifier.weight(1f)) { selected = "monthly" }
            PlanCard(tr("Год", "Yearly", "Anual"), plan(yearly, "$19.99"),
                tr("в год", "per year", "al año"), tr("−44%", "−44%", "−44%"),
                selected = selected == "yearly", modifier = Modifier.weight(1f)) { selected = "yearly" }
        }
        // Derived the same way as in the industrial branch; canBuy also blocks taps while a
        // billing operation is in progress.
        val plan = plans.firstOrNull { it.id == selected }
        val canBuy = plan != null && !busy
        AppButton(
            onClick = { plan?.let { pl -> ctx.findActivity()?.let { billing.buy(it, pl) } } },
            modifier = Modifier.fillMaxWidth(), enabled = canBuy
        ) {
            Text(if (plan == null || plan.trial) tr("Попробовать 7 дней бесплатно", "Try 7 days free", "Probar 7 días gratis")
                 else tr("Оформить подписку", "Subscribe", "Suscribirse"))
        }
        if (plans.isEmpty()) {
            Muted(tr("Покупка появится, когда приложение опубликуют в Google Play.",
                "Purchasing will be available once the app is published on Google Play.",
                "La compra estará disponible cuando la app se publique en Google Play."))
        } else {
            Muted(tr("После пробного периода — оплата через Google Play. Отменить можно в любой момент.",
                "After the trial you pay through Google Play. Cancel any time.",
                "Tras la prueba pagas con Google Play. Cancela cuando quieras."))
        }
    }
    // The billing status line is muted while busy and shown in ModeColors.protect once idle.
    status?.let { Text(it, color = if (busy) c.muted else ModeColors.protect) }
    // Restore is disabled while busy, so it cannot overlap a running purchase.
    AppTextButton(onClick = { billing.restore() }, enabled = !busy) { Text(stringResource(R.string.restore)) }

    // Промокод на Premium — не в демо-режиме.
    if (!repo.isDemo) PromoCodeBlock(repo)

    // Отладочная выдача Premium — только в отладочной сборке (BuildConfig.DEBUG) и при включённом переключателе.
    if (BuildConfig.DEBUG && debug) {
        Section(tr("Тест (только в отладочной сборке)", "Test (debug build only)",
            "Prueba (solo compilación de depuración)")) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                AppOutlinedButton(onClick = { scope.launch { grantDebugPremium30(repo) } }, modifier = Modifier.weight(1f)) {
                    Text(stringResource(R.string.debug_grant))
                }
                AppOutlinedButton(onClick = { scope.launch { grantDebugPremium0(repo) } }, modifier = Modifier.weight(1f)) {
                    Text(stringResource(R.string.debug_reset))
                }
            }
            Muted(tr("Premium на 30 дней без оплаты — проверить замки. Перед публикацией кнопка исчезнет.",
                "Premium for 30 days without paying — to test the locks. Gone before release.",
                "Premium 30 días sin pagar, para probar los bloqueos. Desaparece antes de publicar."))
        }
    }
}

/** Ввод промокода; свёрнут в кнопку, пока его не откроют. */
@Composable
private fun PromoCodeBlock(repo: FamilyRepository) {
    val scope = rememberCoroutineScope()
    var open by remember { mutableStateOf(false) }
    // These values are kept as MutableState holders as well as delegates, so the holders
    // themselves can be passed to redeemPromoCode, which can update code, result and busy after
    // the coroutine finishes.
    val codeState = remember { mutableStateOf("") }
    var code by codeState
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val resultState = remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    var result by resultState
    // Collapsed to a single link until tapped. Nothing here sets open back to false, so the field
    // stays open until the block leaves composition.
    if (!open) {
        AppTextButton(onClick = { open = true }) {
            Text(tr("Есть промокод?", "Have a promo code?", "¿Tienes un código promocional?"))
        }
        return
    }
    val keyboard = LocalSoftwareKeyboardController.current
    // busy is set before the coroutine starts, so pressing Done and the button together cannot
    // launch two redemptions. This function never clears busy; only redeemPromoCode holds
    // busyState and can reset it.
    val submit: () -> Unit = {
        if (code.isNotBlank() && !busy) {
            keyboard?.hide()
            busy = true
            scope.launch {
                redeemPromoCode(repo, codeState, resultState, busyState)
            }
        }
    }
    Section(tr("Промокод", "Promo code", "Código promocional")) {
        // Input is cut to 40 characters, so pasting 50 characters keeps the first 40. Any edit
        // also clears the previous result message.
        AppTextField(
            code,
            { code = it.take(40); result = null },
            Modifier.fillMaxWidth(),
            label = { Text(tr("Код", "Code", "Código")) },
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Characters,
                autoCorrectEnabled = false,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(onDone = { submit() }),
            singleLine = true
        )
        AppOutlinedButton(onClick = submit, modifier = Modifier.fillMaxWidth(), enabled = code.isNotBlank() && !busy) {
            Text(tr("Активировать", "Redeem", "Canjear"))
        }
        // The flag picks the color: gold on success, ModeColors.protect on failure.
        result?.let { (msg, ok) ->
            Text(msg, color = if (ok) PremiumColor else ModeColors.protect, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Selectable price card. The 2 dp border is always drawn, and is transparent when unselected, so
 * selecting a card does not change its size. Clipping comes before background and click handling,
 * so both follow the rounded shape; padding comes after clickable, so the whole card is tappable.
 */
@Composable
private fun PlanCard(title: String, price: String, per: String, badge: String?, selected: Boolean,
                     modifier: Modifier, onClick: () -> Unit) {
    val c = LocalAppColors.current
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .background(c.surface)
            .border(2.dp, if (selected) PremiumColor else Color.Transparent, RoundedCornerShape(18.dp))
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold)
            if (badge != null) Text(badge, color = PremiumColor, fontWeight = FontWeight.ExtraBold)
        }
        Text(price, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
        Muted(per)
    }
}

/** Плашка с замком у функции, доступной только в Premium. */
@Composable
fun PremiumLock(text: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(PremiumColor.copy(alpha = 0.14f))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The icon has no description because the text next to it carries the meaning.
        Icon(AppIcons.lock, contentDescription = null, modifier = Modifier, tint = PremiumColor)
        Text(text, modifier = Modifier.weight(1f), color = PremiumColor, fontWeight = FontWeight.Bold)
        Text("Premium", color = PremiumColor, fontWeight = FontWeight.ExtraBold)
    }
}

/**
 * Formats epoch milliseconds as a day.month.year date in the device time zone. Example: 0 gives
 * 01.01.1970 in UTC but 31.12.1969 in any zone west of UTC.
 */
private fun date(ms: Long): String =
    Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate()
        .format(DateTimeFormatter.ofPattern("dd.MM.yyyy", Lang.locale))

/** Строка-вход в Premium. */
@Composable
fun PremiumRow(active: Boolean, onClick: () -> Unit) {
    val c = LocalAppColors.current
    // The industrial skin uses its shared settings-row layout and returns early, so the card below
    // is never drawn for it.
    if (c.style == ThemeStyle.INDUSTRIAL) {
        IndSettingsRow(R.drawable.ind_ic_crown, "Premium",
            tr("Доступ к расширенным возможностям", "Access to extended features", "Acceso a funciones ampliadas"),
            if (active) tr("Активен", "Active", "Activo") else tr("Бесплатно", "Free", "Gratis"),
            onClick = onClick)
        return
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .card(c, 18.dp)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The WORLD style uses darker gold for the icon and the active label, presumably for
        // contrast on its background; other styles use PremiumColor.
        ModeIcon(AppIcons.crown, if (c.style == ThemeStyle.WORLD) Color(0xFF9A6A12) else PremiumColor)
        Column(Modifier.weight(1f)) {
            Text("Premium", fontWeight = FontWeight.ExtraBold)
            Text(if (active) tr("Включён ✓", "On ✓", "Activado ✓") else tr("Бесплатная версия", "Free version", "Versión gratuita"),
                color = if (active) (if (c.style == ThemeStyle.WORLD) Color(0xFF745317) else PremiumColor) else c.muted,
                fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodySmall)
        }
        Icon(AppIcons.chevron, contentDescription = null, tint = c.muted)
    }
}
