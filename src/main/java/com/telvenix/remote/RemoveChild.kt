/*
 * Builds a token-taking block that sends DELETE for one child's path and returns the JSON reply.
 */
package com.telvenix.remote

import org.json.JSONObject

internal fun removeChildRequest(childId: String): suspend (String) -> JSONObject = { token ->
    Api.delete("/children/$childId", token)
}
