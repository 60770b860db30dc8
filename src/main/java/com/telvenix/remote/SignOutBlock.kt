/*
 * Sends DELETE /auth/session with the caller's token, returning its JSON reply.
 */
package com.telvenix.remote

import org.json.JSONObject

/**
 * Signs out: DELETE /auth/session.
 */
suspend fun signOutBlock(token: String): JSONObject {
    val resp = Api.delete("/auth/session", token)
    return resp
}
