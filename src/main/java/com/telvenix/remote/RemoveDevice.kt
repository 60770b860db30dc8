/*
 * Builds a token-taking block that sends DELETE for one device under one child and returns the
 * JSON reply.
 */
package com.telvenix.remote

import org.json.JSONObject

internal fun removeDeviceRequest(childId: String, deviceId: String): suspend (String) -> JSONObject = { token ->
    Api.delete("/children/$childId/devices/$deviceId", token)
}
