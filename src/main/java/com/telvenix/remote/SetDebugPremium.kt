/*
 * Builds a token-taking block that POSTs a day count to /billing/debug and returns the JSON reply.
 */
package com.telvenix.remote

import org.json.JSONObject

internal fun setDebugPremiumRequest(days: Int): suspend (String) -> JSONObject = { token ->
    Api.post("/billing/debug", token, JSONObject().put("days", days))
}
