/*
 * Connects to Google Play Billing, loads the offers of one subscription product into observable
 * flows and starts the purchase screen for a chosen plan. Purchases reported by Play, either
 * through the purchase listener or through restore, go through redeem. Redeem confirms the token
 * with the repository on an IO coroutine and acknowledges it with Play only after that. UI state
 * is shared through three flows: the plan list, a localized status message and a busy flag.
 * Callers run connect first, since plans are only queried once setup succeeds, and close at the
 * end.
 */
package com.telvenix.remote

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.telvenix.logic.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Google Play Billing for the premium subscription. Purchases are confirmed
 * through the repository before they are acknowledged with Google Play.
 */
class PlayBilling(ctx: Context, private val repo: FamilyRepository) : PurchasesUpdatedListener {

    /**
     * One purchasable base plan. Price is the formatted price of the offer's last pricing phase,
     * and offerToken is the token that buy passes back to Play.
     */
    data class Plan(
        val id: String,
        val price: String,
        val trial: Boolean,
        val offerToken: String,
        val details: ProductDetails
    )

    /**
     * Stays empty until connect succeeds and the product details query returns OK.
     */
    val plans = MutableStateFlow<List<Plan>>(emptyList())
    /**
     * User-facing message in three languages chosen by tr, or null when there is nothing to show;
     * redeem clears it on success.
     */
    val status = MutableStateFlow<String?>(null)
    /**
     * True while a redeem coroutine is running; the finally block resets it whether confirmation
     * succeeds or fails.
     */
    val busy = MutableStateFlow(false)

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope for later redeems.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * The application context is used so the client does not hold on to an activity, and the
     * listener is this object, so completed purchases arrive in onPurchasesUpdated.
     */
    private val client = BillingClient.newBuilder(ctx.applicationContext)
        .setListener(this)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
        )
        .build()

    fun connect() {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryPlans()
                } else {
                    status.value = tr(
                        "Google Play недоступен на этом телефоне",
                        "Google Play isn't available on this phone",
                        "Google Play no está disponible en este teléfono"
                    )
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    /**
     * Cancelling the scope stops pending confirmations, and after that, later launches do not run.
     * Any exception from endConnection is swallowed.
     */
    fun close() {
        scope.cancel()
        runCatching { client.endConnection() }
    }

    private fun queryPlans() {
        val products = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                )
            ).build()
        // A non-OK response returns without changing plans, so the last published list stays in
        // place.
        client.queryProductDetailsAsync(products) { result, details ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) return@queryProductDetailsAsync
            val out = mutableListOf<Plan>()
            for (d in details) {
                // Products without subscription offers are skipped.
                val offers = d.subscriptionOfferDetails ?: continue
                // One offer per base plan; prefer the offer that has a free trial phase.
                val byPlan = offers.groupBy { it.basePlanId }
                for ((planId, group) in byPlan) {
                    // Example: base plan "monthly" with offers A (a 0-micros trial phase, then
                    // 4.99) and B (4.99 only) picks A, so the Plan gets price 4.99, trial true and
                    // A's token.
                    val priced = group.firstOrNull { o ->
                        o.pricingPhases.pricingPhaseList.any { it.priceAmountMicros == 0L }
                    } ?: group.first()
                    val phases = priced.pricingPhases.pricingPhaseList
                    val price = phases.last().formattedPrice
                    val trial = phases.any { it.priceAmountMicros == 0L }
                    out += Plan(planId, price, trial, priced.offerToken, d)
                }
            }
            // sortedBy is stable and gives "yearly" the key 1 and every other id 0, so the yearly
            // plan goes last and the others keep their query order.
            plans.value = out.sortedBy { if (it.id == "yearly") 1 else 0 }
        }
    }

    fun buy(activity: Activity, plan: Plan) {
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(plan.details)
                        .setOfferToken(plan.offerToken)
                        .build()
                )
            ).build()
        // The result arrives later through onPurchasesUpdated and not from this call.
        client.launchBillingFlow(activity, params)
    }

    /** Re-validate purchases that are already owned. */
    fun restore() {
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        client.queryPurchasesAsync(params) { result, purchases ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                status.value = tr(
                    "Не удалось связаться с Google Play", "Couldn't reach Google Play",
                    "No se pudo conectar con Google Play"
                )
                return@queryPurchasesAsync
            }
            // This filtered list only decides whether any owned purchase exists; the loop below
            // hands every returned purchase to redeem.
            val active = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            if (active.isEmpty()) {
                status.value = tr(
                    "Покупок не найдено", "No purchases found", "No se encontraron compras"
                )
                return@queryPurchasesAsync
            }
            for (p in purchases) redeem(p)
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        when (result.responseCode) {
            // A null list on OK is treated as empty.
            BillingClient.BillingResponseCode.OK -> for (p in purchases ?: emptyList()) redeem(p)
            // A cancellation by the user leaves status as it is.
            BillingClient.BillingResponseCode.USER_CANCELED -> {}
            else -> status.value = tr(
                "Покупка не прошла (${result.responseCode})",
                "Purchase failed (${result.responseCode})",
                "La compra falló (${result.responseCode})"
            )
        }
    }

    private fun redeem(p: Purchase) {
        // Pending purchases are not sent to the repository; they are redeemed later when Play
        // reports them as PURCHASED.
        if (p.purchaseState != Purchase.PurchaseState.PURCHASED) {
            status.value = tr(
                "Оплата ещё обрабатывается",
                "Payment is still processing",
                "El pago aún se está procesando"
            )
            return
        }
        scope.launch {
            busy.value = true
            status.value = tr(
                "Проверяю покупку…", "Checking the purchase…", "Comprobando la compra…"
            )
            try {
                // If the purchase lists no product, the token is redeemed under the default
                // product id.
                val productId = p.products.firstOrNull() ?: PRODUCT_ID
                repo.redeemPurchase(productId, p.purchaseToken)
                // Acknowledgement runs only after the repository call returns without throwing,
                // and its result is ignored.
                if (!p.isAcknowledged) {
                    client.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(p.purchaseToken).build()
                    ) { }
                }
                status.value = null
            } catch (e: ApiException) {
                status.value = tr(
                    "Сервер не подтвердил покупку: ${e.message}",
                    "The server didn't confirm the purchase: ${e.message}",
                    "El servidor no confirmó la compra: ${e.message}"
                )
            } finally {
                busy.value = false
            }
        }
    }

    companion object {
        const val PRODUCT_ID = "premium"
    }
}
