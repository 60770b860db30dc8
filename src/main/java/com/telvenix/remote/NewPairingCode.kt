/*
 * Builds a token-taking block that POSTs to the child's code path and returns the JSON reply.
 */
package com.telvenix.remote

import org.json.JSONObject

internal fun newPairingCodeRequest(childId: String): suspend (String) -> JSONObject = { token ->
    Api.post("/children/$childId/code", token)
}
