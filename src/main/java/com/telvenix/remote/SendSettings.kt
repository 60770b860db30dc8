/*
 * Builds a token-taking block that PUTs the given settings JSON to the child's settings path.
 */
package com.telvenix.remote

import org.json.JSONObject

internal fun sendSettingsRequest(childId: String, json: JSONObject): suspend (String) -> JSONObject = { token ->
    Api.put("/children/$childId/settings", token, json)
}
