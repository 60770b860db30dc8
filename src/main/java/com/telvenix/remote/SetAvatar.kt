/*
 * Builds a token-taking block that clears or uploads a child's avatar and returns the server's
 * JSON reply.
 */
package com.telvenix.remote

import org.json.JSONObject

internal fun setAvatarRequest(jpeg: ByteArray?, childId: String): suspend (String) -> JSONObject = { token ->
    if (jpeg == null) Api.delete("/children/$childId/avatar", token)
    else JSONObject(String(Api.raw("PUT", "/children/$childId/avatar", token, jpeg, "image/jpeg"), Charsets.UTF_8))
}
