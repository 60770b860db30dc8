/*
 * Builds a token-taking block that POSTs the product ID and purchase token as a JSON body to
 * /billing/google.
 */
package com.telvenix.remote

import org.json.JSONObject

internal fun redeemPurchaseRequest(productId: String, purchaseToken: String): suspend (String) -> JSONObject = { token ->
    Api.post("/billing/google", token, JSONObject().put("productId", productId).put("purchaseToken", purchaseToken))
}
